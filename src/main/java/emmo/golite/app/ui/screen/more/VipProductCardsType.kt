/*
 * Every product card gets content type null; items[i] still throws for an index out of range.
 */
package emmo.golite.app.ui.screen.more

import emmo.golite.app.entity.net.result.TProduct

/** VipProductCards 每个 item 的类型：统一为 null。 */
internal class VipProductCardsType(
    private val items: List<TProduct?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]; return null
    }
}
