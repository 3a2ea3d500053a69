package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.component.AutoFitContainer
import emmo.golite.app.viewmodel.RecordViewModel

/**
 * Shows the ongoing milestone card, or an empty card when no milestone is in progress. Both
 * receive the navigation controller.
 */
@Composable
private fun MilestoneBlock() {
    val inspecting = LocalInspectionMode.current
    // In preview, a locally remembered controller is used instead of the one from
    // LocalNavController.
    val controller = if (inspecting) rememberNavController() else LocalNavController.current
    // In preview a standalone view model is used; otherwise the one scoped to the hosting activity.
    val model: RecordViewModel = if (inspecting) RecordViewModel(true)
    else viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val ongoingMilestone by model.ongoingMilestone.collectAsState()
    val newestWeight by model.newestWeightKG.collectAsState()

    Column(Modifier.padding(start = 15.dp, end = 15.dp), Arrangement.Top, Alignment.Start) {
        CommonTitle(stringResource(R.string.milestone_stage_goal))

        // Delegated state properties are not smart-cast after a null check, so the card call below
        // needs a non-null assertion.
        if (ongoingMilestone != null) {
            AutoFitContainer(1.2f) {
                MilestoneCard(ongoingMilestone!!, controller, newestWeight)
            }

        } else MilestoneEmptyCard(controller)
    }
}
