/*
 * Settings page where the user picks a weight unit and a height unit from two segmented rows. Each
 * row reads the current unit from the shared AppConfig, turns it into a tab position, and keeps
 * that position in remembered state so the highlighted tab changes on tap. When a tab is picked,
 * the handler turns the position back into a unit. It then writes the unit's value to the default
 * MMKV store, sets the unit on the config object, passes that config to
 * AppConfigProvider.updateAppConfig and refreshes all widgets, in that order.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.HeightUnit
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.WidgetManager
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.SettingSegmentItem

@Composable
fun UnitScreen(controller: NavHostController? = null) {
    // A controller passed in as an argument is used first; when it is null, the screen falls back
    // to the one from LocalNavController.
    val navController = controller ?: LocalNavController.current
    // Both handlers change this same config object in place before handing it to updateAppConfig.
    val config: AppConfig = LocalAppConfig.current

    //<editor-fold desc="體重單位">
    val jinIndex = 0
    // These positions must follow the order of the weight tabs list below: 0 jin, 1 kilogram, 2
    // pound, 3 stone.
    val kgIndex = 1
    val lbIndex = 2
    val shiIndex = 3

    // The when has no else branch, so a new WeightUnit constant with no matching case here stops
    // compilation.
    val weightUnitIndex = when (config.weightUnit) {
        WeightUnit.JIN -> jinIndex
        WeightUnit.KG -> kgIndex
        WeightUnit.POUND -> lbIndex
        WeightUnit.STONE -> shiIndex
    }
    // remember has no key, so the start index is read only on first composition; if
    // config.weightUnit changes elsewhere while this screen stays composed, the tab does not
    // follow.
    val weightUnitSelectedIndex = remember { mutableStateOf(weightUnitIndex) }
    //</editor-fold>

    //<editor-fold desc="身高單位">
    val cmIndex = 0
    // Position 1 maps to HeightUnit.INCH, and its tab shows the R.string.foot label.
    val footIndex = 1

    val heightUnitIndex = when (config.heightUnit) {
        HeightUnit.CM -> cmIndex
        HeightUnit.INCH -> footIndex
    }
    // Like the weight index, this is set once and then changes only through the height row's
    // handler.
    val heightUnitSelectedIndex = remember { mutableStateOf(heightUnitIndex) }
    //</editor-fold>

    GLBackground(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            GLTitleBar(
                title = stringResource(R.string.unit),
                onBack = { navController.popBackStack() },
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = GLDimens.pageMargin,
                        end = GLDimens.pageMargin,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(15.dp))
                SectionColumn {
                    // Tapping the third tab gives selected 2, which equals lbIndex, so POUND is
                    // stored under the key "weight_unit". Any position outside 0 to 3 falls back
                    // to JIN.
                    SettingSegmentItem(
                        title = stringResource(R.string.weight),
                        tabs = listOf(
                            stringResource(R.string.jin),
                            stringResource(R.string.kilogram),
                            stringResource(R.string.pound),
                            stringResource(R.string.stone),
                        ),
                        selectedIndex = weightUnitSelectedIndex.value,
                        onTabSelected = { selected ->
                            weightUnitSelectedIndex.value = selected
                            val unit = when (selected) {
                                jinIndex -> WeightUnit.JIN
                                kgIndex -> WeightUnit.KG
                                lbIndex -> WeightUnit.POUND
                                shiIndex -> WeightUnit.STONE
                                else -> WeightUnit.JIN
                            }
                            MMKV.defaultMMKV().encode("weight_unit", unit.value)
                            config.weightUnit = unit
                            AppConfigProvider.updateAppConfig(config)
                            WidgetManager.updateAllWidgets(F.app)
                        }
                    )
                    // Works like the weight row but stores under "height_unit", and any position
                    // other than 0 or 1 falls back to CM.
                    SettingSegmentItem(
                        title = stringResource(R.string.height),
                        tabs = listOf(
                            stringResource(R.string.centimeter),
                            stringResource(R.string.foot),
                        ),
                        selectedIndex = heightUnitSelectedIndex.value,
                        onTabSelected = { selected ->
                            heightUnitSelectedIndex.value = selected
                            val unit = when (selected) {
                                cmIndex -> HeightUnit.CM
                                footIndex -> HeightUnit.INCH
                                else -> HeightUnit.CM
                            }
                            MMKV.defaultMMKV().encode("height_unit", unit.value)
                            config.heightUnit = unit
                            AppConfigProvider.updateAppConfig(config)
                            WidgetManager.updateAllWidgets(F.app)
                        }
                    )
                }
            }
        }
    }
}
