/*
 * Shows the workout records for one chosen day, with a summary header, a button to add an exercise
 * and a list of rows that can be swiped to delete. WorkoutScreen collects the chosen date and the
 * record list from WorkoutViewModel as Compose state and derives total minutes and calories from
 * that list. Date changes from the title-bar arrows or the wheel date sheet all go through
 * setChooseDate. The screen then recomposes from whatever the view model's flows emit next. Each
 * row is drawn by WorkoutItemView, whose delete callback calls WorkoutRecord.delete directly and
 * does not go through the view model.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController

import emmo.golite.app.R
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.pageMargin
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.SwipeDeleteContainer
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.viewmodel.WorkoutViewModel
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils

/**
 * Screen entry point. It needs a WorkoutViewModel whose chooseDate holds epoch milliseconds,
 * because the same value is passed to WheelDateDialog as timeMillis and is shifted by day offsets.
 */
@Composable
fun WorkoutScreen(workoutViewModel: WorkoutViewModel) {
    // In inspection mode (previews), a fresh controller is remembered instead of reading
    // LocalNavController, so back and navigate calls still have a controller to act on.
    val controller = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val chooseDate by workoutViewModel.chooseDate.collectAsState()

    val workoutRecordList by workoutViewModel.workoutRecordList.collectAsState()
    // The durations are summed as Doubles and only the total is truncated. For 10.6 and 20.7
    // minutes the header shows 31, while the rows below show 10 and 20. Recomputation is driven by
    // the remember key: a new list instance rebuilds the derived value, because the lambda reads a
    // plain captured value, not a state object.
    val detailDuration by remember(workoutRecordList) {
        derivedStateOf {
            workoutRecordList.fold(0.0) { acc, record ->
                acc + record.duration
            }.toInt()
        }
    }
    // An empty list sums to zero, so the header reads 0kcal. Like the duration, it is recomputed
    // only when a new list instance arrives.
    val calorie by remember(workoutRecordList) {
        derivedStateOf {
            workoutRecordList.sumOf { it.calorie }
        }
    }

    // Local flag that controls the wheel date bottom sheet. It is set by tapping the title date
    // and cleared on dismiss, on close, or after a date is picked.
    var showWheelDate by remember { mutableStateOf(false) }

    // The outer Box stacks the bottom sheet on top of the page content, so the sheet draws over it
    // instead of being laid out below it.
    Box {
        GLBackground(Modifier.fillMaxSize()) {
            Column(Modifier.statusBarsPadding()) {
                // The previous and next arrows shift the chosen date by minus or plus one day,
                // starting from the chooseDate value read in this composition. Repeated taps
                // therefore build on each newly emitted date.
                GLTitleBar(onBack = {
                    controller.popBackStack()
                }, customCenter = {
                    TitleBarDate(
                        chooseDate,
                        onDateClick = {
                            showWheelDate = true
                        },
                        onPreClick = {
                            workoutViewModel.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate, -1))
                        },
                        onNextClick = {
                            workoutViewModel.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate, 1))
                        }
                    )
                })
                // The whole body below the title bar scrolls vertically, so a long record list
                // pushes the content down instead of being clipped.
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(12.dp))
                    // The header image depends only on whether the day has any records.
                    GLResImage(
                        if (workoutRecordList.isEmpty()) R.mipmap.ic_not_workout_detail else R.mipmap.ic_has_workout_detail,
                        Modifier.size(130.dp)
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = "$detailDuration",
                            fontSize = 41.sp,
                            fontFamily = fontRoundedBold
                        )
                        Text(
                            text = stringResource(R.string.minute),
                            modifier = Modifier.padding(bottom = 6.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    Spacer(Modifier.height(5.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(R.string.calories),
                            color = colorGLBlack60,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600
                        )
                        Spacer(Modifier.width(2.dp))
                        Text(
                            ":",
                            color = colorGLBlack60,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600
                        )
                        Spacer(Modifier.width(2.dp))
                        Text(
                            text = "${calorie}kcal",
                            color = colorGLBlack,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600,
                            fontFamily = fontRoundedBold
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            stringResource(R.string.exercise_count),
                            color = colorGLBlack60,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600
                        )
                        Spacer(Modifier.width(2.dp))
                        Text(
                            ":",
                            color = colorGLBlack60,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600
                        )
                        Spacer(Modifier.width(2.dp))
                        // The exercise count is the number of records in the list, shown with a
                        // leading x, for example x3.
                        Text(
                            text = "x${workoutRecordList.size}",
                            color = colorGLBlack,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600,
                            fontFamily = fontRoundedBold
                        )
                    }
                    Spacer(Modifier.height(9.dp))
                    // Opens the edit screen for the currently chosen date.
                    GLScaleClickable(
                        onClick = {
                            controller.navigate(Screen.WorkoutEdit.createRoute(chooseDate))
                        }
                    ) {
                        Text(
                            text = "+ " + stringResource(R.string.new_exercise),
                            modifier = Modifier
                                .background(colorGLBlack, RoundedCornerShape(50))
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    // The section and list card appear only when records exist. Otherwise the
                    // empty-state image is shown in their place.
                    if (workoutRecordList.isNotEmpty()) {
                        Spacer(Modifier.height(30.dp))
                        Column(Modifier.fillMaxWidth()) {
                            // The title puts the record count inside full-width parentheses,
                            // matching the x count in the header.
                            SectionTitle(stringResource(R.string.data) + "（${workoutRecordList.size}）")
                            // The modifier order matters. Outer margins and navigation-bar padding
                            // come first. Then the clip rounds the corners of the white
                            // background. The last start padding is applied inside the white area,
                            // so rows are inset while the card still reaches its edge.
                            Column(
                                Modifier
                                    .padding(start = pageMargin, end = pageMargin, bottom = 20.dp)
                                    .navigationBarsPadding()
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(30.dp))
                                    .background(Color.White)
                                    .padding(start = pageMargin)
                            ) {
                                // A divider follows every row except the last. With three records,
                                // dividers are drawn after indexes 0 and 1 only.
                                workoutRecordList.forEachIndexed { index, item ->
                                    WorkoutItemView(item) {
                                        // Deleting does not change this list locally. The row goes
                                        // away only when the view model emits a list without it.
                                        WorkoutRecord.delete(item)
                                    }
                                    if (index != workoutRecordList.size - 1) {
                                        GLDivider()
                                    }
                                }
                            }
                        }
                    } else {
                        Box(modifier = Modifier.weight(1f)) {
                            GLResImage(R.mipmap.ic_empty, Modifier
                                .size(120.dp)
                                .align(Alignment.Center))
                        }
                    }
                }
            }
        }
        // The sheet's visibility follows showWheelDate. Dismissing it only hides it and leaves the
        // date as it was.
        CustomBottomSheet(
            show = showWheelDate,
            onDismiss = {
                showWheelDate = false
            },
            true
        ) {
            // The wheel starts at the current chosen date. Closing keeps that date, while the
            // confirm callback delivers the picked time in milliseconds.
            WheelDateDialog(
                timeMillis = chooseDate,
                onClose = {
                    showWheelDate = false
                }
            ) {
                // The date is set before the sheet is hidden, so the header and list pick up the
                // new day while the sheet closes.
                workoutViewModel.setChooseDate(it)
                showWheelDate = false
            }
        }
    }
}

/**
 * Draws one record as a swipeable row: the time stamp, an icon and label, the duration in minutes,
 * the calories and any detail text. It chooses the icon and label first, then lays everything out
 * inside SwipeDeleteContainer, which receives the record id and the onDelete callback.
 */
@Composable
fun WorkoutItemView(workoutRecord: WorkoutRecord, onDelete: () -> Unit) {
    val item = workoutRecord.workoutItem
    // Raw type 3000 uses the record's own name and the dumbbell icon
    val icon = if (workoutRecord.activityTypeRaw == 3000) {
        R.mipmap.dumbbell
    } else {
        // For other types, a record without a workoutItem still gets the dumbbell icon rather than
        // no icon.
        item?.icon ?: R.mipmap.dumbbell
    }
    val text = if (workoutRecord.activityTypeRaw == 3000) {
        workoutRecord.name
    } else {
        // The item's name is a string resource id, so it is resolved here during composition. The
        // trailing elvis covers the whole if-expression, so a record without a workoutItem shows
        // an empty label.
        item?.let { stringResource(it.name) }
    }?: ""
    // The record id is passed along with the row content and the delete callback, so the container
    // can tell rows apart.
    SwipeDeleteContainer(workoutRecord.id, {
        Column(Modifier.padding(top = 12.dp, end = 10.dp, bottom = 12.dp)) {
            Text(
                text = workoutRecord.date.toYmdHm(),
                color = colorGLBlack,
                fontSize = 13.sp,
                fontWeight = FontWeight.W500
            )
            Spacer(Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                GLResImage(icon, Modifier.size(18.dp), color = Color(0xFFAEC6C2))
                Spacer(Modifier.size(3.dp))
                Text(
                    text = text,
                    color = colorGLBlack60,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600
                )
            }
            Spacer(Modifier.height(10.dp))
            Box(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // Each row truncates its own duration, for example 12.9 shows as 12. This is
                    // why row values can add up to less than the header total.
                    Text(
                        text = workoutRecord.duration.toInt().toString(),
                        fontSize = 23.sp,
                        fontFamily = fontRoundedBold
                    )
                    Spacer(Modifier.width(3.dp))
                    Text(
                        text = stringResource(R.string.minute),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600
                    )
                }
                // This row is centered in the Box, but its first 80dp is an empty spacer. The
                // calorie text therefore sits about 40dp right of center, minus half its own
                // width. The duration row stays at the start.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    modifier = Modifier.align(Alignment.Center)
                ) {
                    Spacer(Modifier.width(80.dp))
                    Text(
                        text = workoutRecord.calorie.toString(),
                        fontSize = 23.sp,
                        fontFamily = fontRoundedBold
                    )
                    Spacer(Modifier.width(3.dp))
                    Text(
                        text = "kcal",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Detail text is drawn only when it is non-empty, so rows without a note keep a
            // shorter height.
            if (workoutRecord.detail.isNotEmpty()) {
                Text(
                    workoutRecord.detail,
                    color = colorGLBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 18.sp
                )
            }

        }
    }, onDelete)
}

/**
 * Preview that builds a view model from the current time and a true flag and feeds it straight to
 * the screen. Navigation falls back to the remembered controller here.
 */
@Preview
@Composable
fun WorkoutScreenPreview() {
    WorkoutScreen(
        WorkoutViewModel(
            System.currentTimeMillis(),
            true
        )
    )
}
