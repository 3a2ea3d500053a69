package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import emmo.golite.app.viewmodel.RecordViewModel

import kotlinx.coroutines.flow.FlowCollector

private class WeightBlockCollector<T>(
    val pageState: PagerState,
    val recordViewModel: RecordViewModel,
    val isScrolling: MutableState<Boolean>,
    val currentSelectDay: State<Long>,
    val currentWeekIndex: State<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Page changes that arrive while scrolling are ignored.
        if (!isScrolling.value) {
            // Shifts the selected day by whole weeks of page delta, e.g. page 5 at index 3 gives
            // +1,209,600,000 ms.
            val updateSelectTime =
                currentSelectDay.value + (pageState.currentPage - currentWeekIndex.value) * 7 * 24 * 60 * 60 * 1000
            // The selected day is updated before the week index.
            recordViewModel.setCurrentSelectDay(updateSelectTime)
            recordViewModel.setCurrentWeekIndex(value)
        }
    }
}
