/*
 * Each week-start choice carries an explicit int value that stays fixed if entries are reordered.
 */
package emmo.golite.app.constant

enum class WeekStartType(val value: Int) {
    MONDAY(0),
    SUNDAY(1),
}
