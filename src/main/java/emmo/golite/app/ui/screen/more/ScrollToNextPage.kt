/*
 * Animates the pager one page forward, and does nothing on the last page of the view model's
 * year-month list.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.pager.PagerState
import emmo.golite.app.viewmodel.CheckInViewModel

private suspend fun scrollToNextPage(pagerState: PagerState, viewModel: CheckInViewModel) {
    // 滚动到下一页
    if (pagerState.currentPage < viewModel.yearMonthList.size - 1) {
        pagerState.animateScrollToPage(pagerState.currentPage + 1)
    }
}
