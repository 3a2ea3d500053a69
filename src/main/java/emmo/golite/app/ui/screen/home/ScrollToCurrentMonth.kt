/*
 * Moves the month pager to the page that holds the given time, and skips the scroll when the index
 * is outside the month list.
 */
package emmo.golite.app.ui.screen.home

import androidx.wear.compose.foundation.pager.PagerState
import emmo.golite.app.viewmodel.CalendarViewModel

suspend fun scrollToCurrentMonth(calendarViewModel: CalendarViewModel, time: Long, pagerState: PagerState) {
    val currentIndex = calendarViewModel.findCurrentIndex(time)
    if (currentIndex in 0 until calendarViewModel.yearMonthList.size) {
        pagerState.scrollToPage(currentIndex)
    }
}
