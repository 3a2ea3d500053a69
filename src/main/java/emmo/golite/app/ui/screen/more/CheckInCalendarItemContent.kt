/*
 * Draws one cell of a month calendar grid from a list of day timestamps, compared against
 * System.currentTimeMillis. Days outside the shown month become empty 40dp boxes, which keeps the
 * weekday columns aligned. Days inside the month go to CalendarItem with checked, selected and
 * today flags.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import emmo.golite.base.extensions.toYearMonth
import emmo.golite.base.extensions.toYmd

class CheckInCalendarItemContent(
    private val items: List<*>,
    private val currentMonthDate: Long,
    private val checkedDates: Set<String>,
    private val selectedDate: Long,
    private val onDateClick: (Long) -> Unit
) : @Composable LazyGridItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // Each entry must be a Number, or the cast throws.
        val date = (items[index] as Number).toLong()
        // Leading or trailing days from neighbouring months fail this year-month comparison.
        val inCurrentMonth = date.toYearMonth() == currentMonthDate.toYearMonth()
        if (!inCurrentMonth) {
            Box(modifier = Modifier.size(40.dp))
        } else {
            // Checked days are matched by their formatted day string.
            val isChecked = checkedDates.contains(date.toYmd())
            val isSelected = selectedDate.toYmd() == date.toYmd()
            val isToday = System.currentTimeMillis().toYmd() == date.toYmd()
            // Remembering the lambda per callback and date keeps its identity across
            // recompositions.
            val onClick = remember(onDateClick, date) { { onDateClick(date) } }
            CalendarItem(
                date = date,
                isChecked = isChecked,
                isSelected = isSelected,
                isToday = isToday,
                onClick = onClick
            )
        }
    }
}
