/*
 * Turns an item-based key function into an index-based one over items.
 */
package emmo.golite.app.ui.screen.more

class CheckInCalendarItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
