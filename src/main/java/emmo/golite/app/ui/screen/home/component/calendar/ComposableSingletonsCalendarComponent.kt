/*
 * Keeps a shared composable lambda that renders CalendarComponent with the current time as
 * yearMonthDate, Tab1 and its Weight subtype, and a click handler that does nothing.
 */
package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.runtime.Composable
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.constant.CalendarTabType

@Suppress("ktlint:standard:function-naming")
@JvmField
internal val calendarComponentLambda: @Composable () -> Unit = {
    CalendarComponent(
        yearMonthDate = System.currentTimeMillis(),
        tabType = CalendarTabType.Tab1,
        tab1Type = CalendarTab1Type.Weight,
        onItemClick = { },
    )
}
