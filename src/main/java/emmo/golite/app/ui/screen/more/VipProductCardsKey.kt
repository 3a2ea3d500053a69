/*
 * Builds the lazy-list key for index i by passing the index and the product, which may be null, to
 * key.
 */
package emmo.golite.app.ui.screen.more

import emmo.golite.app.entity.net.result.TProduct

/** VipProductCards 每个 item 的 key：(i, item)。 */
internal class VipProductCardsKey(
    private val key: (Int, TProduct?) -> Any,
    private val items: List<TProduct?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
