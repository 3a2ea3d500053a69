package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.CalendarTabType

@Preview(showBackground = true)
@Composable
fun CalendarBottomPreview() {
    // Passes the current time, so the rendered preview can change between renders.
    CalendarBottom(CalendarTabType.Tab2, CalendarTab1Type.Water,
        CalendarTab2Type.Sport, System.currentTimeMillis())
}
