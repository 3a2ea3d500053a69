/*
 * Shows the user's check-in streak, the current start date and the longest streak, and a
 * month-by-month calendar of checked-in days, all read from CheckInViewModel StateFlows. A
 * HorizontalPager has one page per entry of the view model's yearMonthList. Whenever the page
 * changes, that month is pushed back into the view model, so the title bar, the arrows and the
 * wheel picker all move the pager rather than the month directly. Tapping a day selects it. A past
 * day with no check-in also opens a re-check sheet, which records the re-check for VIP users and
 * sends everyone else to the VIP page. CheckInCalendar lays out one month, and CalendarItem draws
 * a single day cell.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.home.component.calendar.buildCalendarDaysByCalendarDynamic
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.fontRoundedBoldTypeface
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedHeavyTypeface
import emmo.golite.app.utils.CheckInManager
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.StrokeText
import emmo.golite.app.view.TitleBarMonth
import emmo.golite.app.view.dialog.CheckInShareDialogMode
import emmo.golite.app.view.dialog.DateType
import emmo.golite.app.view.dialog.RecheckDialog
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.dialog.showCheckInShareDialog
import emmo.golite.app.viewmodel.CheckInViewModel
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.CustomBottomSheet
import java.util.Calendar
import kotlinx.coroutines.launch

@Composable
fun CheckInScreen() {
    val ctx = LocalContext.current
    val isPreview = LocalInspectionMode.current
    // In preview there is no nav host, so the controller is null; every navigation call below uses
    // ?. and does nothing in preview.
    val navController: NavHostController? = if (isPreview) null else LocalNavController.current

    // Preview builds the view model directly with the true flag; at runtime viewModel() returns
    // the instance scoped to the current ViewModelStoreOwner, so it survives recomposition.
    val vm: CheckInViewModel = if (isPreview) {
        CheckInViewModel(true)
    } else {
        viewModel()
    }
    // Each StateFlow is collected into Compose state, so any change in the view model recomposes
    // the parts of the screen that read it.
    val streak by vm.streak.collectAsState()
    val firstDate by vm.firstCheckInDate.collectAsState()
    val maxStreak by vm.maxStreak.collectAsState()
    val month by vm.currentMonthDate.collectAsState()
    val checkInDates by vm.checkedDates.collectAsState()
    val selectedDate by vm.selectedDate.collectAsState()

    // Both sheet flags use remember, not rememberSaveable, so they survive recomposition but reset
    // on a configuration change.
    var showPicker by remember { mutableStateOf(false) }
    var showRecheck by remember { mutableStateOf(false) }

    // initialPage is read only when the state is first created, while the pageCount lambda is
    // re-read, so the page count follows yearMonthList.
    val pagerState = rememberPagerState(
        initialPage = vm.findCurrentIndex(month),
        pageCount = { vm.yearMonthList.size }
    )

    // Keyed on currentPage, so every page change (a swipe, the arrows or the picker) writes that
    // page's month into the view model, which in turn feeds TitleBarMonth and the picker's
    // starting value.
    LaunchedEffect(pagerState.currentPage) {
        vm.setMonth(vm.yearMonthList[pagerState.currentPage])
    }

    val scope = rememberCoroutineScope()
    val onBack: () -> Unit = {navController?.popBackStack()}

    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFFFDA35))
    ) {

        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            GLTitleBar(onBack = onBack) {
                // The share dialog gets the streak value from the current composition.
                GLCircleButton(R.mipmap.ic_share, backgroundColor = Color(0xFFFBFBFB), onClick = {
                    showCheckInShareDialog(CheckInShareDialogMode.Share, streak)
                })
            }

            Column(Modifier.fillMaxWidth()) {
                StrokeText(
                    text = stringResource(R.string.continuous_check_in),
                    fontSize = 18.sp,
                    color = colorGLBlack,
                    typeface = fontRoundedBoldTypeface,
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .offset(y = 15.dp)
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        StrokeText(
                            text = streak.toString(),
                            fontSize = 70.sp,
                            color = colorGLBlack,
                            typeface = fontRoundedHeavyTypeface
                        )
                        // The "days" label and the thumbs image overlap in one Box; the image's
                        // bottom padding lifts it above the label at top end.
                        Box {
                            StrokeText(
                                text = "days",
                                fontSize = 16.sp,
                                color = colorGLBlack,
                                typeface = fontRoundedBoldTypeface,
                                modifier = Modifier
                                    .padding(start = 4.dp, bottom = 10.dp, end = 5.dp)
                                    .align(Alignment.BottomStart)
                            )
                            GLResImage(
                                R.mipmap.ic_sign_zan,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(bottom = 25.dp)
                                    .size(28.dp)
                            )

                        }
                    }
                    Spacer(Modifier.weight(1f))
                    // Keyed on streak, so the tip and image lookup runs again only when the streak
                    // value changes.
                    val tipImage = remember(streak) { CheckInRecord.getCheckInTipAndImage(streak) }
                    GLResImage(
                        tipImage.imageResId,
                        modifier = Modifier
                            .size(140.dp)
                            .offset(x = 10.dp)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp)
                ) {
                    // An empty start date, meaning there is no current streak start, is shown as
                    // "---".
                    InfoCard(
                        Modifier.weight(1f),
                        firstDate.ifEmpty { "---" },
                        stringResource(R.string.current_start_date)
                    )
                    // For example, maxStreak 12 is shown as "D+12".
                    InfoCard(
                        Modifier.weight(1f),
                        "D+$maxStreak",
                        stringResource(R.string.longest_streak)
                    )
                }

                Spacer(Modifier.height(40.dp))

                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TitleBarMonth(
                        timestamp = month,
                        onDateClick = { showPicker = true },
                        onPreClick = {
                            scope.launch {
                                // Clamping keeps the target from dropping below 0; on the first
                                // page prev stays 0 and the scroll changes nothing.
                                val prev = (pagerState.currentPage - 1)
                                    .coerceIn(0, pagerState.pageCount - 1)
                                pagerState.animateScrollToPage(prev)
                            }
                        },
                        onNextClick = {
                            scope.launch {
                                // Forward moves are guarded instead of clamped. With currentPage 5
                                // and lastIndex 5 the coroutine returns without scrolling.
                                val last = vm.yearMonthList.lastIndex
                                if (pagerState.currentPage >= last) return@launch
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                        }
                    )
                }

                Spacer(Modifier.height(20.dp))

                // Every page gets its own month but shares the checked-date set and the selected
                // date, so a selection is highlighted in whichever month holds that day. A tap
                // always stores the date as selected first. The re-check sheet opens only for a
                // day before today that is missing from checkInDates, compared through the same
                // toYmd strings used as the set's keys.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth()
                ) { page ->
                    CheckInCalendar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        monthMillis = vm.yearMonthList[page],
                        checkedDates = checkInDates,
                        selectedDate = selectedDate,
                        onDateClick = { dateMillis ->
                            vm.setSelectedDate(dateMillis)

                            val isChecked = checkInDates.contains(dateMillis.toYmd())

                            val ymd = dateMillis.toYmd()
                            val today = System.currentTimeMillis().toYmd()

                            // Past days that were not checked in can be re-checked
                            if (ymd < today && !isChecked) {
                                // selectedDate is already updated by setSelectedDate above, so the
                                // confirm handler in the sheet acts on this tapped day.
                                showRecheck = true
                            }
                        }
                    )
                }
            }
        }

        // The month picker is only composed while it is open. The re-check sheet below is always
        // composed and only toggled through show.
        if (showPicker) {
            // show is always true at this point; closing the sheet removes it from composition by
            // clearing showPicker.
            CustomBottomSheet(
                show = showPicker,
                onDismiss = { showPicker = false }
            ) {
                WheelDateDialog(
                    type = DateType.Month,
                    timeMillis = month,
                    onClose = { showPicker = false },
                    onSelectDate = { time ->
                        scope.launch {
                            // The picked time is mapped to a page and clamped, so a month outside
                            // yearMonthList lands on the first or last page. scrollToPage jumps
                            // with no animation, and the resulting page change sets the month
                            // through the LaunchedEffect above. showPicker is cleared at once,
                            // before the launched scroll runs.
                            val idx = vm.findCurrentIndex(time)
                            val safe = idx.coerceIn(0, pagerState.pageCount - 1)
                            pagerState.scrollToPage(safe)
                        }
                        showPicker = false
                    }
                )
            }
        }

        // This sheet stays in composition the whole time, and only its show flag changes.
        CustomBottomSheet(
            show = showRecheck,
            onDismiss = { showRecheck = false }
        ) {
            RecheckDialog(
                onClose = { showRecheck = false },
                onConfirm = {
                    if (F.isVip()) {
                        // The record is added before loadData so that the reload picks it up and
                        // refreshes the streak and checked dates; the toast and the close follow.
                        CheckInManager.addReCheckInRecord(selectedDate)
                        vm.loadData()
                        GlobalTopToast.showMessage(ctx.getString(R.string.recheck_success))
                        showRecheck = false
                    } else {
                        // Non-VIP users get the sheet closed before navigation, and no record is
                        // written.
                        showRecheck = false
                        navController?.navigateToVip()
                    }
                }
            )
        }
    }
}


/**
 * Renders the screen with the preview-only view model and no navigation.
 */
@Preview
@Composable
fun CheckInScreenPreview() {
    CheckInScreen()
}


/**
 * The card's width comes entirely from the caller's modifier; on the screen both cards use
 * weight(1f) and split the row evenly after the 15dp gap.
 */
@Composable
fun InfoCard(modifier: Modifier, title: String, subTitle: String) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(vertical = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = colorGLBlack,
            fontSize = 20.sp,
            fontFamily = fontRoundedHeavy
        )
        Text(
            text = subTitle,
            color = colorGLBlack60,
            fontSize = 12.sp,
            fontWeight = FontWeight(500)
        )
    }
}

@Composable
fun CheckInCalendar(
    modifier: Modifier = Modifier,
    monthMillis: Long,
    checkedDates: Set<String>,
    selectedDate: Long,
    onDateClick: (Long) -> Unit
) {
    val context = LocalContext.current
    // The grid draws one cell per millisecond value in the returned list.
    val dates = buildCalendarDaysByCalendarDynamic(monthMillis, true)
    // The header has seven equal-weight columns to match the seven grid columns; a name sits over
    // the right days only if the day list starts on the same weekday as day_1.
    val dayNames = listOf(
        loadStringRes(R.string.day_1, context),
        loadStringRes(R.string.day_2, context),
        loadStringRes(R.string.day_3, context),
        loadStringRes(R.string.day_4, context),
        loadStringRes(R.string.day_5, context),
        loadStringRes(R.string.day_6, context),
        loadStringRes(R.string.day_7, context)
    )

    Column(modifier) {

        Row(modifier = Modifier.fillMaxWidth()) {
            dayNames.forEach { name ->
                Text(
                    text = name,
                    modifier = Modifier.weight(1f),
                    color = colorGLBlack60,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.W600,
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // The grid gets a fixed 300dp height instead of sizing to its content. Six rows of 40dp
        // cells plus five 8dp gaps make 280dp, so a six-week month fits.
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier.height(300.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(dates) { date ->
                val ymd = date.toYmd()
                // Selected and today are both matched by toYmd day strings, so the time of day
                // inside each millisecond value does not matter. "Today" is worked out again only
                // when the grid recomposes.
                CalendarItem(
                    dateMillis = date,
                    isSelected = ymd == selectedDate.toYmd(),
                    isToday = ymd == System.currentTimeMillis().toYmd(),
                    isChecked = checkedDates.contains(ymd),
                    onClick = { onDateClick(date) }
                )
            }
        }
    }
}


@Composable
fun CalendarItem(
    dateMillis: Long,
    isSelected: Boolean,
    isToday: Boolean,
    isChecked: Boolean,
    onClick: () -> Unit
) {
    // Calendar.getInstance uses the device's default time zone, so the day number shown follows
    // that zone.
    val day = Calendar.getInstance().apply { timeInMillis = dateMillis }.get(Calendar.DAY_OF_MONTH)

    // The layers stack in this 40dp Box as concentric circles: the 40dp ring for today, the 34dp
    // ring for a checked day and the 28dp fill for the selected day. A cell can show all three at
    // once.
    Box(
        modifier = Modifier
            .size(40.dp)
            .glScaleClick(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {

        // 今日边框（橙）
        if (isToday) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .border(1.5.dp, colorGLOrange, CircleShape)
            )
        }

        // 签到状态环
        if (isChecked) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .border(2.dp, Color(0xFFFF9800), CircleShape)
            )
        }

        // 日期圆点
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(
                    if (isSelected) colorGLOrange else Color.Transparent
                ),
            contentAlignment = Alignment.Center
        ) {
            // The day number turns white only when the orange selected fill is drawn behind it.
            Text(
                text = day.toString(),
                color = if (isSelected) Color.White else colorGLBlack,
                fontSize = 15.sp,
                fontFamily = fontRoundedBold,
                lineHeight = 15.sp,
            )
        }
    }
}
