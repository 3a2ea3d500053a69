/*
 * Maps a list index to the key computed from the item stored there.
 */
package emmo.golite.app.ui.screen.home

class SelfTalkItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
