/*
 * Shows the PK rules page on the app background: a column padded below the status bar holds a
 * title bar, whose back action pops the navigation stack, and a scrollable, horizontally padded
 * column that renders PkRulesSection.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar

/**
 * PK 规则页：标题栏 + 规则卡片（与详情页的规则卡片相同）
 */
@Composable
fun PkRulesScreen() {
    // Inspection mode, which is how the preview below runs, gets its own remembered controller
    // instead of LocalNavController, so the back action always has a controller to call.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current

    GLBackground(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            GLTitleBar(
                title = stringResource(R.string.pk_rules_title),
                onBack = { navController.popBackStack() }
            )
            // navigationBarsPadding comes after verticalScroll, so the bottom inset is added to
            // the scrolled content and the last rule can scroll clear of the navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
            ) {
                PkRulesSection()
            }
        }
    }
}

/**
 * Relies on the inspection-mode branch above for its navigation controller.
 */
@Preview
@Composable
fun PkRulesScreenPreview() {
    PkRulesScreen()
}
