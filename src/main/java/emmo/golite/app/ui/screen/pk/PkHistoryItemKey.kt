/*
 * Turns a per-item key function into a per-index one by looking up the item first.
 */
package emmo.golite.app.ui.screen.pk

import emmo.golite.app.entity.net.result.PkHistoryItem

class PkHistoryItemKey(
    private val key: (item: PkHistoryItem) -> Any,
    private val items: List<PkHistoryItem>,
) : ((index: Int) -> Any) {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
