/*
 * Builds a month calendar screen: a horizontal pager of months with a gradient header, a title
 * that opens a month picker, a switch between two families of filter chips, a summary section, and
 * a share button. The pager's settled page and the month picker both write the current month into
 * CalendarViewModel, and the title and summary read it back. The three chip selections also live
 * in that view model, so every page and the summary draw with the same filters. The pager is
 * recorded into a graphics layer on every draw, and the share button turns the last recorded frame
 * into the bitmap shown in the share sheet.
 */
package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.foundation.pager.HorizontalPager
import androidx.wear.compose.foundation.pager.PagerState
import androidx.wear.compose.foundation.pager.rememberPagerState
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.CalendarTabType
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.home.component.calendar.CalendarBottom
import emmo.golite.app.ui.screen.home.component.calendar.CalendarComponent
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.DateType
import emmo.golite.app.view.dialog.ShareBottomSheet
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.viewmodel.CalendarViewModel
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.base.extensions.pxToDp
import emmo.golite.base.extensions.toYearMonth3
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch

/**
 * date is a millisecond timestamp. It picks the pager's first page through findCurrentIndex and is
 * pushed into the view model once when the screen first enters composition.
 */
@Composable
fun CalendarScreen(date: Long) {
    // LocalInspectionMode is true in tooling previews, so a preview gets a locally made
    // NavController and view models instead of the ones the running app provides.
    val appHostController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    val calendarViewModel = if (LocalInspectionMode.current) {
        CalendarViewModel()
    } else {
        viewModel<CalendarViewModel>()
    }
    // RecordViewModel is scoped to the activity, not to this destination. The day chosen below
    // therefore stays in an instance that outlives popBackStack and is shared with any other
    // caller that asks the activity for it.
    val recordViewModel = if (LocalInspectionMode.current) {
        RecordViewModel(true)
    } else {
        viewModel<RecordViewModel>(LocalActivity.current as ComponentActivity)
    }
    val currentYearMonthDate by calendarViewModel.currentYearMonthDate.collectAsState()
    var shareImage by remember { mutableStateOf<ImageBitmap?>(null) }
    val shareImageLayer = rememberGraphicsLayer()
    val tab1TypeList = CalendarTab1Type.entries.toList()
    // The list is a fresh mutable copy on every recomposition, so removing Period here never
    // changes the enum or other screens.
    val tab2TypeList = CalendarTab2Type.entries.toMutableList()
    // When safeUserSex() returns 0, the Period chip is left out of the second chip family.
    if (F.user.safeUserSex() == 0) {
        tab2TypeList.remove(CalendarTab2Type.Period)
    }
    val calendarTab by calendarViewModel.calendarTab.collectAsState()
    val tab1SelectType by calendarViewModel.tab1SelectType.collectAsState()
    val tab2SelectType by calendarViewModel.tab2SelectType.collectAsState()
    // The header colour follows the bgColor of whichever chip is selected in the active family,
    // and it animates when either the tab or the chip changes.
    val bottomHintBgColor by animateColorAsState(if (calendarTab == CalendarTabType.Tab1) tab1SelectType.bgColor else tab2SelectType.bgColor)
    // 月份选择
    var showMonthSelector by remember { mutableStateOf(false) }
    // 分享面板
    var showSharePanel by remember { mutableStateOf(false) }

    // This is recomputed on every recomposition, but rememberPagerState only uses initialPage when
    // the state is first created. A later change to date therefore does not move the pager.
    // pageCount is a lambda, so the page count follows the current size of yearMonthList.
    val currentIndex = calendarViewModel.findCurrentIndex(date)
    val pagerState: PagerState = rememberPagerState(
        initialPage = currentIndex,
        pageCount = { calendarViewModel.yearMonthList.size }
    )
    // This restarts whenever currentPage changes and writes that page's month into the view model.
    // The title and CalendarBottom follow the pager through this effect.
    LaunchedEffect(pagerState.currentPage) {
        // 滑动到新页面后的逻辑，比如更新其他状态
        val yearMonthList = calendarViewModel.yearMonthList
        // The bounds check skips the write when the page index has no entry, for example page 0 of
        // an empty yearMonthList.
        if (pagerState.currentPage in yearMonthList.indices) {
            calendarViewModel.setCurrentDate(yearMonthList[pagerState.currentPage])
        }
    }
    val density = LocalDensity.current
    // Keyed on Unit, this runs once per entry into composition, so recompositions do not reset the
    // month to the route argument. The empty onDispose means nothing is undone on leave.
    DisposableEffect(Unit) {
        calendarViewModel.setCurrentDate(date)
        onDispose {
        }
    }
    val scope = rememberCoroutineScope()
    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier.fillMaxSize()) {
            // The top inset is read in pixels and converted with pxToDp, so the gradient header
            // reaches under the status bar. If pxToDp gives 32, the header is 80 + 32 = 112.dp
            // tall.
            val statusBarHeightPx = with(density) {
                WindowInsets.statusBars.getTop(this)
            }
            val statusBarTopHeightDp = 80.dp + statusBarHeightPx.pxToDp().dp
            // With an end offset of infinity, Compose's linear gradient uses the box's own height,
            // so the fade runs vertically over the whole header from the chip colour to
            // GLColor.bg.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(statusBarTopHeightDp)
                    .background(
                        Brush.linearGradient(
                            listOf(
                                bottomHintBgColor,
                                GLColor.bg
                            ),
                            start = Offset(0f, 0f),
                            end = Offset(0f, Float.POSITIVE_INFINITY)
                        )
                    )
            )
            // The Column is drawn over the gradient box, which sits at the top of the same
            // container. statusBarsPadding moves the title below the status bar while the gradient
            // stays behind it.
            Column(Modifier.statusBarsPadding()) {
                // statusTitle
                GLTitleBar(
                    style = BackIconStyle.Close,
                    onBack = {
                        appHostController.popBackStack()
                    },
                    customCenter = {
                        GLScaleClickable(onClick = {
                            showMonthSelector = true
                        }) {
                            // Tapping the month title opens the wheel month picker held in
                            // showMonthSelector.
                            Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    currentYearMonthDate.toYearMonth3(),
                                    color = colorResource(R.color.gl_black),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.W600
                                )
                                GLResImage(R.mipmap.ic_down)
                            }
                        }
                    },
                    customRight = {
                        TopRightTab(
                            calendarTab,
                            onTabSelect = {
                                calendarViewModel.setCalendarTab(it)
                            }
                        )
                    }
                )
                Spacer(Modifier.size(10.dp))
                // The chip row scrolls sideways so families with more chips than fit the width
                // stay reachable.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = GLDimens.pageMargin),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each family keeps its own selection in the view model, so switching tabs and
                    // back restores the earlier chip.
                    when (calendarTab) {
                        CalendarTabType.Tab1 -> {
                            tab1TypeList.forEach {
                                val selected = tab1SelectType == it
                                Tab1Item(
                                    color = it.color,
                                    text = stringResource(it.textRes),
                                    selected = selected,
                                    onClick = {
                                        calendarViewModel.setTab1SelectType(it)
                                    }
                                )
                            }
                        }

                        CalendarTabType.Tab2 -> {
                            tab2TypeList.forEach {
                                val selected = tab2SelectType == it
                                Tab2Item(
                                    icon = it.iconRes,
                                    text = stringResource(it.textRes),
                                    selected = selected,
                                    onClick = {
                                        calendarViewModel.setTab2SelectType(it)
                                    }
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.size(8.dp))
                // Until the view model holds a positive month, neither the pager nor the summary
                // is composed. Only the header, chips and share button show.
                if (currentYearMonthDate > 0L) {
                    LazyColumn(
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    ) {
                        // The pager and the summary are separate LazyColumn items, so a tall month
                        // can scroll vertically while the pager still swipes sideways.
                        item {
                            // records the calendar into the layer used for sharing
                            Box(
                                Modifier.drawWithContent {
                                    shareImageLayer.record {
                                        this@drawWithContent.drawContent()
                                    }
                                    drawLayer(shareImageLayer)
                                }
                            ) {
                                // Each page renders its own yearMonthList entry, and all pages
                                // share the same tab and chip selections.
                                HorizontalPager(pagerState) { page ->
                                    CalendarComponent(
                                        Modifier
                                            .padding(horizontal = GLDimens.pageMargin)
                                            .fillMaxWidth(),
                                        calendarViewModel.yearMonthList[page],
                                        calendarTab,
                                        tab1SelectType,
                                        tab2SelectType
                                    ) { day ->
                                        recordViewModel.setCurrentSelectDay(day)
                                        // The selected day and the week jump are stored in the
                                        // activity-scoped RecordViewModel before leaving, so the
                                        // previous screen finds them after popBackStack.
                                        recordViewModel.goToWeek(day)
                                        appHostController.popBackStack()
                                    }
                                }
                            }
                        }
                        item {
                            Spacer(Modifier.height(10.dp))
                        }
                        item {
                            Box(
                                Modifier
                                    .padding(horizontal = GLDimens.pageMargin)
                                    .fillMaxWidth()
                            ) {
                                // CalendarBottom receives currentYearMonthDate, which the page
                                // effect updates, so the summary matches the settled page rather
                                // than one in mid-swipe.
                                CalendarBottom(calendarTab, tab1SelectType, tab2SelectType, currentYearMonthDate)
                            }
                        }
                    }
                }
            }
            // The button is aligned to the container's bottom-end over the list.
            // navigationBarsPadding is applied after the fixed padding, so the inset is added on
            // top of the 20.dp and 25.dp.
            GLScaleClickable(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 20.dp, bottom = 25.dp)
                    .navigationBarsPadding(),
                onClick = {
                    scope.launch {
                        // toImageBitmap suspends, so it runs in the screen's scope. The share
                        // sheet opens only after the bitmap is stored, which means it never opens
                        // before the capture finishes.
                        shareImage = shareImageLayer.toImageBitmap()
                        showSharePanel = true
                    }
                }
            ) {
                GLResImage(R.mipmap.ic_share)
            }
        }
        // The month picker starts at the current month. Dismissing it or choosing a month both
        // close it by clearing showMonthSelector.
        CustomBottomSheet(showMonthSelector, { showMonthSelector = false }) {
            WheelDateDialog(
                DateType.Month,
                timeMillis = currentYearMonthDate,
                onClose = {
                    showMonthSelector = false
                },
                onSelectDate = {
                    calendarViewModel.setCurrentDate(it)
                    showMonthSelector = false
                    scope.launch {
                        // The pager is scrolled after the date is written. Settling on the new
                        // page then fires the page effect, which writes that page's yearMonthList
                        // entry back into the view model.
                        pagerState.scrollToPage(calendarViewModel.findCurrentIndex(it))
                    }
                }
            )
        }
        // The share sheet shows the captured bitmap. If no capture has been stored yet, it shows
        // nothing and skips the image.
        CustomBottomSheet(showSharePanel, { showSharePanel = false }) {
            ShareBottomSheet(
                {
                    if (shareImage != null) {
                        Image(shareImage!!, "")
                    }
                },
                {
                    showSharePanel = false
                }
            )
        }
    }
}

/**
 * Shows two 32.dp round toggles, one for each tab. The selected toggle gets a white circle and its
 * selected icon variant, and any tap reports the chosen tab through onTabSelect.
 */
@Composable
fun TopRightTab(selectTab: CalendarTabType, onTabSelect: (CalendarTabType) -> Unit) {
    Row(
        Modifier
            .background(Color(0x0D000000), RoundedCornerShape(30.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        GLScaleClickable(onClick = {
            onTabSelect(CalendarTabType.Tab1)
        }) {
            Box(
                Modifier
                    .size(32.dp)
                    .background(
                        if (selectTab == CalendarTabType.Tab1) Color.White else Color.Transparent,
                        CircleShape
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                GLResImage(
                    if (selectTab == CalendarTabType.Tab1) R.mipmap.ic_tab_state_select else R.mipmap.ic_tab_state_unselect,
                    modifier = Modifier
                        .padding(2.dp)
                        .fillMaxSize()
                )
            }
        }
        Spacer(Modifier.size(5.dp))
        GLScaleClickable(onClick = {
            onTabSelect(CalendarTabType.Tab2)
        }) {
            Box(
                Modifier
                    .size(32.dp)
                    .background(
                        if (selectTab == CalendarTabType.Tab2) Color.White else Color.Transparent,
                        CircleShape
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                GLResImage(
                    if (selectTab == CalendarTabType.Tab2) R.mipmap.ic_tab_sticker_select else R.mipmap.ic_tab_sticker_unselect,
                    modifier = Modifier
                        .padding(2.dp)
                        .fillMaxSize()
                )
            }
        }
    }
}

/**
 * Shows a pill chip with a colour dot and a label. When selected, it gets a 2.dp orange border and
 * full-black text. When not selected, the border is transparent but still 2.dp wide, so the chip
 * keeps the same size and the row does not shift when the selection moves.
 */
@Composable
fun Tab1Item(
    color: Color,
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    GLScaleClickable(onClick = onClick) {
        Row(
            Modifier
                .background(color = Color.White, shape = RoundedCornerShape(25.dp))
                .border(
                    width = 2.dp,
                    color = if (selected) Color(0xFFF8A943) else Color.Transparent,
                    shape = RoundedCornerShape(25.dp)
                )
                .padding(start = 14.dp, end = 14.dp, top = 7.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .background(color, CircleShape)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = text,
                color = colorResource(
                    if (selected) R.color.gl_black else R.color.gl_black_60
                ),
                fontSize = 13.sp,
                fontWeight = FontWeight.W600
            )
        }
    }
}

/**
 * Shows the same pill chip as Tab1Item but with a drawable resource icon in place of the colour
 * dot. The transparent border again keeps the chip the same size whether selected or not.
 */
@Composable
fun Tab2Item(icon: Int, text: String, selected: Boolean, onClick: () -> Unit) {
    GLScaleClickable(onClick = onClick) {
        Row(
            Modifier
                .background(color = Color.White, shape = RoundedCornerShape(25.dp))
                .border(
                    width = 2.dp,
                    color = if (selected) Color(0xFFF8A943) else Color.Transparent,
                    shape = RoundedCornerShape(25.dp)
                )
                .padding(start = 14.dp, end = 14.dp, top = 7.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GLResImage(
                icon,
                Modifier.size(20.dp)
            )
            Spacer(
                modifier = Modifier.width(10.dp)
            )
            Text(
                text = text,
                color = colorResource(
                    if (selected) R.color.gl_black else R.color.gl_black_60
                ),
                fontSize = 13.sp,
                fontWeight = FontWeight.W600
            )
        }
    }
}

/**
 * Renders the screen for the current moment. Under inspection mode it uses the locally made
 * NavController and view models.
 */
@Preview
@Composable
fun CalendarScreenPreview() {
    CalendarScreen(System.currentTimeMillis())
}
