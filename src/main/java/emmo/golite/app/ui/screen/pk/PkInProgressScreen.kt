/*
 * Hosts the in-progress view inside a full-size background padded for the status and navigation
 * bars, together with a view model taken from the composition.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.view.GLBackground
import emmo.golite.app.viewmodel.PkViewModel

@Composable
fun PkInProgressScreen(fromHistory: Boolean = false, historyItem: PkHistoryItem? = null) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse the same model.
    val model: PkViewModel = viewModel()
    
    // 仅在非历史模式下从服务器更新数据
    LaunchedEffect(Unit) {
        if (!fromHistory) {
            PKLocalStore.updateFromServer()
        }
    }
    
    GLBackground(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) { 
        // historyItem may be null, and it is passed on as is together with fromHistory.
        PkInProgressView(model, fromHistory, historyItem)
    }
}
