/*
 * Maps a list index to the content type of the item stored there.
 */
package emmo.golite.app.ui.screen.home

class SelfTalkItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
