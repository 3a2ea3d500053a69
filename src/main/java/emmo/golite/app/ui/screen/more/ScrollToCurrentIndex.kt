/*
 * Jumps the pager to the page index that the view model finds for the given date, without
 * animation.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.pager.PagerState
import emmo.golite.app.viewmodel.CheckInViewModel

private suspend fun scrollToCurrentIndex(pagerState: PagerState, viewModel: CheckInViewModel, date: Long) {
    val foundIndex = viewModel.findCurrentIndex(date)
    pagerState.scrollToPage(foundIndex)
}
