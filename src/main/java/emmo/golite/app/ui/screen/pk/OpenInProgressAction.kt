/*
 * Acts as a no-argument click callback that opens the in-progress screen for one history item.
 */
package emmo.golite.app.ui.screen.pk

import androidx.navigation.NavHostController

import com.alibaba.fastjson.JSON

import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.ui.Screen

internal class OpenInProgressAction(
    private val item: PkHistoryItem,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navigateToInProgress()
    }

    fun navigateToInProgress() {
        // The item travels inside the route as a fastjson string, with true as the history flag.
        val itemJson = JSON.toJSONString(item)
        navController.navigate(Screen.PkInProgress.createRoute(true, itemJson))
    }
}
