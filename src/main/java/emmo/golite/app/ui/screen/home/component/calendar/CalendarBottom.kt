package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.runtime.Composable
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.CalendarTabType

//<editor-fold desc="Main">

// Chooses the content for the selected tab and passes the value on to it.
@Composable
fun CalendarBottom(
    tabType: CalendarTabType,
    tab1Type: CalendarTab1Type? = null,
    tab2Type: CalendarTab2Type? = null,
    value: Long,
) {
    when (tabType) {
        CalendarTabType.Tab1 -> {
            when (tab1Type) {
                CalendarTab1Type.Water -> {
                    Water(value = value)
                }

                CalendarTab1Type.Caffeine -> {
                    Caffeine(value = value)
                }

                CalendarTab1Type.Workout -> {
                    Workout(value = value)
                }

                CalendarTab1Type.Weight -> {
                    Weight(value = value)
                }

                // With no tab1Type, the Tab1 area renders nothing.
                null -> {}

                else -> {
                    // Any other tab1Type value is shown with the Weight content.
                    Weight(value = value)
                }
            }
        }

        CalendarTabType.Tab2 -> {
            // Tab2 requires tab2Type to be set, since a null here throws NullPointerException
            // instead of rendering an empty tab.
            Sticker(
                type = tab2Type!!,
                value = value,
            )
        }
    }
}
//</editor-fold>
