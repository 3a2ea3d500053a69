/*
 * Maps the two calendar tabs to integer positions: Tab1 is 0 and Tab2 is 1.
 */
package emmo.golite.app.constant

// Tab 项类型
enum class CalendarTabType(val value: Int) {
    Tab1(0),
    Tab2(1)
}
