package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import emmo.golite.app.ui.screen.home.component.WeightPager
import emmo.golite.app.ui.screen.home.component.WeightProgress
import emmo.golite.app.utils.UserStore
import emmo.golite.app.viewmodel.RecordViewModel

// WeightBlock shows the weight pager and progress block of the home screen.
@Composable
private fun WeightBlock() {

    // Previews have no activity to own a ViewModel, so one is built directly; otherwise it is
    // scoped to the activity and shared with its other users.
    val inspectionMode = LocalInspectionMode.current
    val recordViewModel: RecordViewModel = if (inspectionMode) {
        RecordViewModel(true)
    } else {
        viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }

    val allWeekData = recordViewModel.allWeekData
    // 是否处于 pager 滚动中
    var isScrolling by remember { mutableStateOf(false) }
    // 当前选中的周
    val currentWeekIndex by recordViewModel.currentWeekIndex.collectAsState()
    // 当前选中的天
    val currentSelectDay by recordViewModel.currentSelectDay.collectAsState()
    // pager 状态
    val pagerState = rememberPagerState(
        initialPage = currentWeekIndex,
        pageCount = { allWeekData.size },
    )

    // 相应 ViewModel 周切换
    LaunchedEffect(currentWeekIndex) {
        // Skipping when the pager already shows the week stops a change that came from a swipe
        // from scrolling again; isScrolling makes the collector ignore pages passed during the
        // animation.
        if (currentWeekIndex != pagerState.currentPage) {
            isScrolling = true
            pagerState.animateScrollToPage(currentWeekIndex)
            isScrolling = false
        }
    }

    // 监听 pager 状态变化
    LaunchedEffect(pagerState) {
        snapshotFlow {
            pagerState.currentPage
        }.collect { page ->

            if (isScrolling) return@collect
            // Index of the last loaded week, taken before any reload.
            val isOld = recordViewModel.allWeekData.size-1
            // 滑到最右边
            if (page == 0) {
                // Reaching page 0 loads more weeks and jumps to page isOld-1; isScrolling keeps
                // that jump from being handled as a swipe.
                isScrolling = true
                recordViewModel.getWeekAroundForWeeksAgo(isOld)
                pagerState.scrollToPage(isOld-1)
                isScrolling = false
                // 滑到当前周
            } else if (page == isOld) {
                recordViewModel.getWeekAroundForData(recordViewModel.allWeekData.first().from)
                // 滑到其他周
            } else {
                // Asks for weeks around a date two weeks before this page's start.
                recordViewModel.getWeekAroundForData(recordViewModel.allWeekData[page].from - (WEEK_TIMESTAMP * 2))
            }
            recordViewModel.setCurrentWeekIndex(if (isScrolling) currentWeekIndex else page)
            recordViewModel.setSyncCalendarWeek()
            // 选中哪天，就 setCurrentSelectDay，更新 WeightChart 折线图
            val weekData = recordViewModel.allWeekData.getOrElse(page) { recordViewModel.allWeekData.firstOrNull() }
            val firstDay = weekData?.weekData?.entries?.firstOrNull()?.component1()
            // A selected day equal to AppStrings.findZero is replaced by the week's first day, or
            // 0L when the week has no entries.
            recordViewModel.setCurrentSelectDay(currentSelectDay.takeIf { it != AppStrings.findZero } ?: firstDay ?: 0L)

        }
    }

    // 是否隐藏体重
    var isWeightHidden by remember { mutableStateOf((!inspectionMode && UserStore.isWeightHidden())) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 按周分页显示体重
        WeightPager(pagerState, allWeekData, currentSelectDay, isWeightHidden) { weekDay ->
            recordViewModel.setCurrentSelectDay(weekDay.timestamp)
        }
        Spacer(modifier = Modifier.height(18.dp))
        // 体重进度，点击切换是否隐藏体重
        WeightProgress(currentSelectDay, isWeightHidden) {
            // Local state and UserStore are updated together.
            isWeightHidden = !isWeightHidden
            UserStore.setWeightHidden(isWeightHidden)
        }

    }

}
