package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import emmo.golite.app.F
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.SetTargetDialog
import emmo.golite.app.viewmodel.MoreViewModel
import emmo.golite.base.view.CustomBottomSheet

/**
 * More tab: user info, target, VIP card and sections in one scrolling column, padded clear of the
 * status and navigation bars.
 */
@Composable
fun MoreScreen() {
    // Previews get a standalone model; at runtime the model is scoped to the activity
    val model: MoreViewModel = if (LocalInspectionMode.current) {
        MoreViewModel(true)
    } else {
        // The cast throws if the host is not a ComponentActivity.
        viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        UserInfoBlock(model)
        TargetBlock(model) {
            // Declared before assignment so the lambdas below can name the item that show returns;
            // they read the variable when they run, not when created.
            var dialogItem: GlobalDialogItem? = null
            dialogItem = GlobalDialog.show { callback ->
                CustomBottomSheet(callback, {
                    // Closing the sheet, cancelling and saving all dismiss the same item; saved
                    // target values are ignored here.
                    GlobalDialog.dismiss(dialogItem)
                }) {
                    SetTargetDialog(
                        onDismiss = {
                            GlobalDialog.dismiss(dialogItem)
                        },
                        onTargetSaved = { _, _ ->
                            GlobalDialog.dismiss(dialogItem)
                            })
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        if (F.isVip()) {
            VipStatusCard()
        } else {
            VipPromotionCard()
        }

        Spacer(Modifier.height(20.dp))

        AmWayCard()

        Spacer(Modifier.height(20.dp))
        SectionsBlock()
        BottomBlock()
    }
}
