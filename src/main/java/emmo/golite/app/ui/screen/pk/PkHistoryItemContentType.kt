/*
 * Turns a per-item content-type function into the per-index form a lazy list expects, reading from
 * items.
 */
package emmo.golite.app.ui.screen.pk

import emmo.golite.app.entity.net.result.PkHistoryItem

class PkHistoryItemContentType(
    private val contentType: (item: PkHistoryItem) -> Any?,
    private val items: List<PkHistoryItem>,
) : ((index: Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
