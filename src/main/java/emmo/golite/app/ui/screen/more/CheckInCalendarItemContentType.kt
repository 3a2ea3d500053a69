/*
 * Turns an item-based content-type function into an index-based one over items.
 */
package emmo.golite.app.ui.screen.more

class CheckInCalendarItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
