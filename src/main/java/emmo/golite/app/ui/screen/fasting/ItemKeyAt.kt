/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package emmo.golite.app.ui.screen.fasting

class ItemKeyAt(private val key: (Any) -> Any?,private  val items: List<Any>) : Function1<Int, Any?>{
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
