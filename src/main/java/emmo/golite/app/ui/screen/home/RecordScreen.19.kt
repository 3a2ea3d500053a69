package emmo.golite.app.ui.screen.home

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.workoutFontColor
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.viewmodel.RecordViewModel

/**
 * 运动卡片
 */
@Composable
fun WorkoutBlock() {
    // Previews have no NavController provided, so a throwaway one is created and clicks there go
    // nowhere.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // Inspection 模式下直接构造 ViewModel
    val vm: RecordViewModel = if (LocalInspectionMode.current) {
        // Previews have no activity to own a ViewModel, so one is constructed directly.
        RecordViewModel(true)
    } else {
        // The ViewModel is scoped to the activity, so every screen that asks for it the same way
        // shares its selected day and records. The cast throws if the host activity is not a
        // ComponentActivity.
        androidx.lifecycle.viewmodel.compose.viewModel<RecordViewModel>(
            viewModelStoreOwner = LocalActivity.current as androidx.activity.ComponentActivity
        )
    }
    val selectDay by vm.currentSelectDay.collectAsState()
    val workoutRecordList by vm.workoutRecordList.collectAsState()
    // 总时长
    val durationCount by remember(workoutRecordList) {
        derivedStateOf {
            // The sum is converted to Int for display. If durations are fractional, the total is
            // truncated, e.g. 12.5 + 20.4 = 32.9 shows as 32.
            workoutRecordList.sumOf { it.duration }.toInt()
        }
    }
    // 总热量消耗
    val calorie by remember(workoutRecordList) {
        derivedStateOf {
            // The calorie total is shown without rounding. An empty list gives 0.
            workoutRecordList.sumOf { it.calorie }
        }
    }
    Column(
        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTitle(stringResource(R.string.status_workout))
        // Tapping anywhere on the card opens the workout screen for the currently selected day.
        GLScaleClickable(onClick = {
            navController.navigate(Screen.Workout.createRoute(selectDay))
        }) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(132.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFEBEEED))
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 18.dp)
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The row aligns to the bottom, and the unit label's 6dp bottom padding lifts
                    // it against the 42sp number.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text(
                            text = durationCount.toString(),
                            fontSize = 42.sp,
                            fontFamily = fontRoundedBold,
                        )
                        Text(
                            text = stringResource(R.string.minute),
                            modifier = Modifier.padding(bottom = 6.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "消耗 ${calorie}kcal  次数 x${workoutRecordList.size}",
                            color = workoutFontColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // fillMaxHeight with SpaceBetween pins the add button to the card's top and the
                // image to its bottom.
                Column(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.End
                ) {
                    Box(
                        modifier = Modifier
                            .padding(top = 8.dp, end = 8.dp)
                            .width(37.dp)
                            .height(32.dp)
                            .glScaleClick {
                                navController.navigate(
                                    Screen.WorkoutEdit.createRoute(selectDay)
                                )
                            }
                            .background(workoutFontColor, RoundedCornerShape(50.dp))
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_inner_add),
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.Center),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                    // The image shows the empty state only when there are no records for the day.
                    GLResImage(
                        if (workoutRecordList
                                .isEmpty()
                        ) R.mipmap.ic_not_workout else R.mipmap.ic_has_workout,
                        Modifier.size(80.dp)
                    )
                }
            }
        }
    }
}
