/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package emmo.golite.app.ui.screen.fasting

class ContentTypeAt(private val contentType: (Any) -> Any?,private val items: List<Any>) : Function1<Int, Any?>{
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
