/*
 * Shows the caffeine settings screen. It is a scrollable column with a title bar that goes back, a
 * goal row showing the stored daily target in mg, and a row that navigates to record options. The
 * target is read from the default MMKV store under "caffeine_target", defaulting to 100, into
 * Compose state. Tapping the goal row sets a flag that shows a bottom sheet with a wheel picker.
 * Picking a value writes it to MMKV and then updates the state, so the subtitle refreshes without
 * rereading storage.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SettingIconTextItem
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.dialog.CommonWheelDialog
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun CaffeineSetScreen() {
    // In inspection mode (previews) no navigation controller is provided through the composition
    // local, so a local one is created instead.
    val navController: NavHostController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // The value is read once on first composition and kept by remember, so a later change to the
    // same key made elsewhere is not reflected while this screen stays composed.
    val caffeineTarget = remember { mutableStateOf(MMKV.defaultMMKV().getInt("caffeine_target", 100)) }
    // State for bottom sheet
    val showCaffeineGoalSheet = remember { mutableStateOf(false) }
    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // popBackStack returns to whatever destination opened this screen.
            GLTitleBar(title = stringResource(R.string.caffeine_settings), onBack = { navController.popBackStack() })
            Spacer(modifier = Modifier.height(20.dp))
            SectionColumn(modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp)) {
                SettingIconTextItem(
                    icon = R.mipmap.ic_caffeine_limit,
                    title = stringResource(R.string.caffeine_goal),
                    subTitle = "${caffeineTarget.value}mg",
                    onClick = { showCaffeineGoalSheet.value = true }
                )
                SettingIconTextItem(
                    icon = R.mipmap.ic_caffeine_record,
                    title = stringResource(R.string.record_options),
                    onClick = { navController.navigate(Screen.CaffeineRecordOptions.route) }
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
        }
        // Bottom sheet for caffeine goal
        CustomBottomSheet(show = showCaffeineGoalSheet.value, onDismiss = { showCaffeineGoalSheet.value = false }, true) {
            // The options span 50 to 400 inclusive, 351 entries, so index 0 is "50" and index 350
            // is "400".
            val options = (50..400).map { it.toString() }
            // A target of 100 gives index 50. A stored value outside the range, such as 30, gives
            // -1, which is coerced to 0 so the wheel starts at 50.
            val selectedIndex = options.indexOf(caffeineTarget.value.toString()).coerceAtLeast(0)
            // onSelect hides the sheet, maps the index back to an Int and persists it before
            // updating state. For example, index 150 saves 200 mg. onClose only hides the sheet
            // and saves nothing.
            CommonWheelDialog(
                title = stringResource(R.string.select_caffeine_goal),
                initialIndex = selectedIndex,
                valueList = options,
                unit = "mg",
                subTitle = stringResource(R.string.caffeine_limit_hint),
                onSelect = { idx ->
                    showCaffeineGoalSheet.value = false
                    val value = options[idx].toInt()
                    MMKV.defaultMMKV().encode("caffeine_target", value)
                    caffeineTarget.value = value
                },
                onClose = { showCaffeineGoalSheet.value = false }
            )
        }
    }
}
