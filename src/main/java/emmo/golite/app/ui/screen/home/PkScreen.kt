/*
 * Chooses which PK view to show from the current PK room status. It reads the status first from a
 * result flow in PKLocalStore and falls back to the store's own status value. On first composition
 * it refreshes the store from the server and, when F.isLogin() is true, asks the view model to
 * check verdicts. Every branch gets the same activity-scoped view model.
 */
package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.entity.PkStatus
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.pk.PkInProgressView
import emmo.golite.app.ui.screen.pk.PkInitialView
import emmo.golite.app.ui.screen.pk.PkWaitingMatchView
import emmo.golite.app.ui.screen.pk.PkWaitingStartView
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.viewmodel.PkViewModel

/**
 * The default view model is scoped to the hosting activity, so the same PkViewModel instance
 * outlives this composable and is shared with other screens of that activity.
 */
@Composable
fun PkScreen(model: PkViewModel = viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)) {
    // Starts as null until the flow emits, which makes the status fall back to
    // PKLocalStore.pkStatus.
    val pkResult = PKLocalStore.pkResultFlow.collectAsState(null)

    // The Unit key runs this block once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        PKLocalStore.updateFromServer()


        // This runs after the refresh call, in the same coroutine.
        if (F.isLogin()) {
            model.checkNotReadPkVerdict()
        }
    }

    Box(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(), contentAlignment = Alignment.Center) {
        val isPreview: Boolean = LocalInspectionMode.current
        val navController: NavHostController = if (isPreview) rememberNavController() else LocalNavController.current
        // A room status from the collected result wins. For example, if the result is null or has
        // no room, the stored status is used.
        val pkStatus: String =
            pkResult.value?.pkTotalMsg?.pkRoom?.pkStatus ?: PKLocalStore.pkStatus.value
        val pkStatusEnum: PkStatus? = PkStatus.fromValue(pkStatus)
        // An unrecognised string makes fromValue return null. Null and any status not listed below
        // fall through to PkInitialView.
        when (pkStatusEnum) {
            PkStatus.WAITING -> PkWaitingMatchView(model)

            PkStatus.MATCHED -> PkWaitingStartView(model)

            PkStatus.ONGOING -> PkInProgressView(model)

            else -> PkInitialView(viewModel = model)
        }
    }
}
