/*
 * Holds one calendar cell: its date, a visibility flag and two untyped record slots.
 */
package emmo.golite.app.ui.screen.home.component.calendar

data class CalendarItem(val date: Long, val isShow: Boolean, val record1: Any?, val record2: Any?)
