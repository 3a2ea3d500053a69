package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.viewmodel.RecordViewModel

// Shows the latest self-talk record under its title; tapping the cell opens the self-talk screen.
@Composable
private fun SelfTalkBlock() {
    val isPreview = LocalInspectionMode.current
    // In preview the view model is built directly so the ComponentActivity cast never runs;
    // otherwise it is scoped to the activity, so every screen under that activity shares one
    // instance.
    val viewModel: RecordViewModel =
        if (isPreview) RecordViewModel(true)
        else viewModel(LocalActivity.current as ComponentActivity)
    val lastSelfTalkRecord by viewModel.lastSelfTalkRecord.collectAsState()

    // Preview gets its own controller, so the cell's tap handler still has something to navigate.
    val navController =
        if (isPreview) rememberNavController()
        else LocalNavController.current

    Column(Modifier.padding(start = 15.dp, end = 15.dp)) {
        CommonTitle(stringResource(R.string.status_selftalk))
        SelfTalkCell(record = lastSelfTalkRecord, function = {
            navController.navigate(Screen.SelfTalk.route)
        })
    }
}
