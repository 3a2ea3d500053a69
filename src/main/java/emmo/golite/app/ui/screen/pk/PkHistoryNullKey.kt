/*
 * Ignores the given history item and always returns null.
 */
package emmo.golite.app.ui.screen.pk

import emmo.golite.app.entity.net.result.PkHistoryItem

object PkHistoryNullKey : (PkHistoryItem) -> Nothing? {
    override fun invoke(item: PkHistoryItem): Nothing? {
        return null
    }
}
