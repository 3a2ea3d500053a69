/*
 * Renders a water settings page that shows and edits the daily drinking goal, plus a row that
 * navigates to the record options route. The goal is held in local state seeded from the current
 * app config. Tapping the goal row sets a flag that opens a bottom-sheet wheel, and confirming a
 * value there persists it, updates the row and publishes a copied config. In inspection mode, a
 * fresh nav controller and the preview config stand in for the composition locals.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.SettingIconTextItem
import emmo.golite.app.view.dialog.WheelWaterDialog
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun WaterSetScreen() {
    val controller: NavHostController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val config: AppConfig =
        if (LocalInspectionMode.current) AppConfigProvider.previewAppConfig else LocalAppConfig.current
    // Without a key, remember seeds this only on first composition, so later config changes made
    // elsewhere don't reset it while the screen stays composed; the confirm callback below keeps
    // it in step.
    val wheelTarget = remember { mutableStateOf(config.waterTarget) }
    val isWheelShow = remember { mutableStateOf(false) }
    GLBackground(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
        ) {
            GLTitleBar(
                title = stringResource(R.string.water_settings),
                onBack = { controller.popBackStack() })
            Spacer(modifier = Modifier.height(20.dp))
            SectionColumn(modifier = Modifier.padding(horizontal = 16.dp)) {
                SettingIconTextItem(
                    icon = R.mipmap.ic_water_target, title = stringResource(R.string.drink_goal),
                    subTitle = "${wheelTarget.value}ml", onClick = { isWheelShow.value = true }
                )
                SettingIconTextItem(
                    icon = R.mipmap.ic_water_record, title = stringResource(R.string.record_options),
                    onClick = { controller.navigate(Screen.WaterRecordOptions.route) }
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
        }
        // Visibility depends only on isWheelShow, and both dismiss and close just clear it, so a
        // cancelled pick leaves the goal and config untouched.
        CustomBottomSheet(show = isWheelShow.value,
            onDismiss = { isWheelShow.value = false }, true) {
            WheelWaterDialog(
                value = wheelTarget.value, onClose = { isWheelShow.value = false }
            ) {
                // The picked value goes to the MMKV key "water_target", the local state and the
                // provider's config, so choosing 2000 shows "2000ml" at once.
                isWheelShow.value = false
                MMKV.defaultMMKV().encode("water_target", it)
                wheelTarget.value = it
                AppConfigProvider.updateAppConfig(config.copy(waterTarget = it))
            }
        }
    }
}

@Composable
@Preview
private fun WaterSetScreenPreview() {
    // Renders the whole screen, relying on its inspection-mode branches for the controller and
    // config.
    WaterSetScreen()
}
