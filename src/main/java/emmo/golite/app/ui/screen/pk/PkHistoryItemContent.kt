/*
 * Renders one row of a lazy list of history items by looking up the item at the given index and
 * handing it a navigation click action.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import emmo.golite.app.entity.net.result.PkHistoryItem

class PkHistoryItemContent(
    private val items: List<PkHistoryItem>,
    private val navController: NavHostController,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keying remember on item and controller keeps one action instance across recompositions
        // until either changes.
        val onClick = remember(item, navController) {
            OpenInProgressAction(item, navController)
        }
        PkHistoryItem(item, onClick)
    }
}
