/*
 * Collects a boolean flow of creation results. On true it shows a success toast and pops two
 * back-stack entries; on false it does nothing.
 */
package emmo.golite.app.ui.screen.pk

import androidx.navigation.NavHostController

import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.view.GlobalTopToast

import kotlinx.coroutines.flow.FlowCollector

class PkCreateSuccessCollector(
    private val navController: NavHostController
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            GlobalTopToast.showMessage(loadStringRes(R.string.pk_create_success))
            navController.popBackStack()
            navController.popBackStack()
        }
    }
}
