/*
 * A function object that returns null for every item it gets.
 */
package emmo.golite.app.ui.screen.more

object CheckInCalendarDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
