/*
 * Shows one month of fasting records as a scrollable list of cards, with month stepping and a
 * bottom-sheet month picker in the title bar. The selected month timestamp `selectDate` drives
 * loading: a keyed LaunchedEffect reloads the list when the month changes, and an ObjectBox
 * subscription reloads it for the same month whenever FastingRecord data changes. Both write the
 * single `dataList` state, which picks between an empty-state view and the list. Tapping a card
 * navigates to the detail route for that record's id. In inspection mode three in-memory sample
 * records fill the list and a locally remembered nav controller is used.
 */
package emmo.golite.app.ui.screen.fasting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.FastingFeel
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.TitleBarMonth
import emmo.golite.app.view.dialog.DateType
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.base.extensions.formatDurationMs
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils

@Composable
fun FastingListScreen() {
    // True while rendered by the Compose preview tooling, where database and app navigation are
    // not set up the same way as at runtime.
    val isPreview = LocalInspectionMode.current
    // In preview a locally remembered controller is used instead of the one provided through
    // LocalNavController, so popBackStack and navigate still have a target.
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    // A millisecond timestamp; only its month is used, both for loading and for the picker.
    // Starting at now opens the screen on the current month.
    var selectDate by remember { mutableStateOf(System.currentTimeMillis()) }
    var dataList by remember { mutableStateOf(emptyList<FastingRecord>()) }
    // Set true by tapping the month in the title bar; reset to false on dismiss, close or
    // selection.
    var showDateDialog by remember { mutableStateOf(false) }

    // 加载所选月份的记录，预览时使用示例数据
    LaunchedEffect(selectDate) {
        // Keyed on selectDate, so every month change cancels any running load and starts a new
        // one. The sample records have equal start and end, so each card shows a zero duration.
        dataList = if (isPreview) {
            listOf(
                FastingRecord(
                    startDate = System.currentTimeMillis(),
                    endDate = System.currentTimeMillis(),
                ),
                FastingRecord(
                    startDate = System.currentTimeMillis(),
                    endDate = System.currentTimeMillis(),
                ),
                FastingRecord(
                    startDate = System.currentTimeMillis(),
                    endDate = System.currentTimeMillis(),
                ),
            )
        } else {
            // Runs inside the effect's coroutine on the composition's context; no dispatcher
            // switch is made here.
            FastingRecord.getRecordByMonth(selectDate)
        }
    }

    // Keyed on Unit, so the subscription is made once per entry into composition, not once per
    // month.
    DisposableEffect(Unit) {
        val subscription = ObjectBox.store.subscribe(FastingRecord::class.java).observer {
            // selectDate is a delegated state read on each callback, so the observer reloads the
            // month currently shown, not the month at subscription time.
            dataList = FastingRecord.getRecordByMonth(selectDate)
        }

        onDispose {
            // Cancelling on dispose stops the observer from writing into state after the screen
            // leaves composition.
            subscription.cancel()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()) {
            Column {
                // 标题栏区域
                GLTitleBar(onBack = {
                    navController.popBackStack()
                }, customCenter = {
                    TitleBarMonth(selectDate, onDateClick = {
                        showDateDialog = true
                    }, onPreClick = {
                        selectDate = DateUtils.getMonthWithOffset(selectDate, -1)
                    }, onNextClick = {
                        selectDate = DateUtils.getMonthWithOffset(selectDate, 1)
                    })
                })

                // Any month with no records, including while a new month is still loading, shows
                // the empty image and message.
                if (dataList.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            GLResImage(
                                R.mipmap.ic_empty, modifier = Modifier.width(120.dp)
                            )

                            Text(
                                text = stringResource(R.string.no_fasting_records),
                                color = colorResource(R.color.gl_black_40),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                            )
                        }
                    }
                } else {
                    // weight(1f) gives the list the height left under the title bar.
                    // navigationBarsPadding keeps the last card clear of the system navigation
                    // bar.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(top = 15.dp)
                            .navigationBarsPadding(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // No key is given, so items are tracked by position in dataList.
                        items(dataList) {
                            FastingItem(it) {
                                // The record's id goes into the FastingDetail route; the detail
                                // screen resolves the record from it.
                                navController.navigate(Screen.FastingDetail.createRoute(it.id))
                            }
                        }
                    }
                }
            }
        }

        // The sheet's visibility follows showDateDialog, so every path that closes it must reset
        // that flag.
        CustomBottomSheet(
            show = showDateDialog, onDismiss = { showDateDialog = false }) {
            WheelDateDialog(
                type = DateType.Month,
                title = "",
                timeMillis = selectDate,
                onClose = { showDateDialog = false },
                onSelectDate = {
                    showDateDialog = false
                    selectDate = it
                })
        }
    }
}

/**
 * Renders one record as a white rounded card: duration and start/end times on the left, the feel
 * icon and label on the right, the whole card clickable.
 */
@Composable
private fun FastingItem(fastingRecord: FastingRecord, onClick: () -> Unit) {
    // The stored feel code is matched against each FastingFeel's type; a code with no match falls
    // back to easy, so the icon and label are always present.
    val feel = FastingFeel.entries.find { it.type == fastingRecord.feel } ?: FastingFeel.easy
    // Duration in milliseconds; a record from 08:00 to 08:00 the next day gives 86,400,000 ms,
    // which formatDurationMs turns into display text.
    val duration = fastingRecord.endDate - fastingRecord.startDate
    GLScaleClickable(onClick = {
        onClick()
    }) {
        Row(
            modifier = Modifier
                .padding(horizontal = GLDimens.pageMargin)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(18.dp))
                .padding(horizontal = GLDimens.pageMargin, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = duration.formatDurationMs(),
                    color = colorResource(R.color.gl_black),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W600,
                )

                Spacer(modifier = Modifier.size(12.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Small round marker in front of the start time; the row below uses a second
                    // color for the end time.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(Color(0xFF97C97C), CircleShape)
                    )

                    Spacer(modifier = Modifier.size(10.dp))

                    Text(
                        text = stringResource(R.string.start),
                        color = colorResource(R.color.gl_black),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                    )

                    Spacer(modifier = Modifier.size(10.dp))

                    Text(
                        text = fastingRecord.startDate.toYmdHm(),
                        color = colorResource(R.color.gl_black_50),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                    )
                }

                Spacer(modifier = Modifier.size(3.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(Color(0xFFFCA943), CircleShape)
                    )

                    Spacer(modifier = Modifier.size(10.dp))

                    Text(
                        text = stringResource(R.string.end),
                        color = colorResource(R.color.gl_black),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                    )

                    Spacer(modifier = Modifier.size(10.dp))

                    Text(
                        text = fastingRecord.endDate.toYmdHm(),
                        color = colorResource(R.color.gl_black_50),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                    )
                }
            }

            // The right column carries the feel's icon and its localized description.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GLResImage(
                    feel.chooseImgRes
                )

                Text(
                    text = stringResource(feel.desRes),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W600,
                    color =
                        Color.Unspecified,
                )
            }
        }
    }
}


// ---------------- Previews ----------------
@Preview(showSystemUi = true)
@Composable
fun FastingListScreenPreview() {
    // Renders the full screen; in preview mode it shows the three sample records and the local nav
    // controller.
    FastingListScreen()
}
