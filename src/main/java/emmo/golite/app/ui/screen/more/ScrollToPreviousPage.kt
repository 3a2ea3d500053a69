/*
 * Animates the pager one page back, and does nothing when already on page zero.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPreviousPage(pagerState: PagerState) {
    if (pagerState.currentPage > 0) {
        pagerState.animateScrollToPage(pagerState.currentPage - 1)
    }
}
