package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.WaveWater
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.viewmodel.RecordViewModel

/**
 * Shows the water total for the selected day against the daily target. Tapping the block opens the
 * water screen, and the plus icon opens the water dialog.
 */
@Composable
private fun WaterBlock() {
    val isPreview = LocalInspectionMode.current
    // Scoped to the activity so every screen shares one HomeViewModel. The cast throws if the host
    // is not a ComponentActivity. Previews have no activity and build their own instance.
    val homeViewModel: HomeViewModel =
        if (isPreview) HomeViewModel() else viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    // Same activity scope as above, so the selected day and records match those used by other
    // screens.
    val recordViewModel: RecordViewModel =
        if (isPreview) RecordViewModel(true)
        else viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val appConfig = if (isPreview) AppConfigProvider.previewAppConfig
    else AppConfigProvider.appConfig
    val currentSelectDay by recordViewModel.currentSelectDay.collectAsState()
    val waterTarget = appConfig.waterTarget
    val waterRecords by recordViewModel.waterRecords.collectAsState()
    // Sample record so the preview shows a filled block
    if (isPreview) waterRecords.add(WaterRecord(volume = 400.0))
    // Each volume is truncated to Int before summing, so 250.7 + 250.7 gives 500, not 501. The
    // value is recomputed when a different list instance is emitted.
    val totalVolume by remember(waterRecords) { derivedStateOf { waterRecords.sumOf { it.volume.toInt() } } }
    // Int over Float is float division, so 400 ml of a 2000 ml target gives 0.2. The ratio exceeds
    // 1 once the target is passed, and a zero target yields Infinity, or NaN when nothing was
    // drunk.
    val ratio by remember(totalVolume, waterTarget) { derivedStateOf { totalVolume / waterTarget.toFloat() } }

    Column(modifier = Modifier.padding(start = 15.dp, end = 15.dp)) {
        CommonTitle(stringResource(R.string.drink_water))
        // Passes the currently selected day so the water screen opens on the same date.
        GLScaleClickable(onClick = {
            navController.navigate(Screen.Water.createRoute(currentSelectDay))
        }) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(128.dp)
                    .background(
                        color = Color(0x80E5EEF5),
                        shape = RoundedCornerShape(20.dp)
                    )
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 21.dp)
                        .align(Alignment.CenterVertically),
                ) {
                    Row {
                        Text(
                            text = "$totalVolume",
                            style = TextStyle(
                                color = colorResource(id = R.color.gl_black),
                                fontSize = 34.sp,
                                fontFamily = fontRoundedHeavy,
                                lineHeight = 34.sp,
                            )
                        )
                        // Bottom-aligned, then lifted 5 dp so the small unit lines up with the
                        // base of the large number.
                        Text(
                            text = "ml",
                            modifier = Modifier.align(Alignment.Bottom).offset(y = (-5).dp),
                            style = TextStyle(
                                color = colorResource(id = R.color.gl_black),
                                fontSize = 16.sp,
                                fontFamily = fontRoundedHeavy
                            )
                        )
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = stringResource(R.string.target),
                            color = Color(0xCCA3CFFF),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            text = "${waterTarget}ml",
                            color = Color(0xCCA3CFFF),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // Takes the remaining width, pushing the wave and the add button to the right
                // edge.
                Spacer(Modifier.weight(1f))
                Row(modifier = Modifier.fillMaxHeight()) {
                    WaveWater(
                        ratio, modifier = Modifier
                            .padding(end = 15.dp)
                            .width(88.18.dp)
                            .height(100.dp)
                            .align(Alignment.CenterVertically)
                    )
                    Box(
                        modifier = Modifier
                            .padding(top = 8.dp, end = 8.dp)
                            .width(37.dp)
                            .height(32.dp)
                            .background(
                                color = Color(0xFFA3CFFF),
                                shape = RoundedCornerShape(50.dp)
                            ), contentAlignment = Alignment.TopStart
                    ) {
                        // This icon has its own click handler, which opens the add-water dialog
                        // through homeViewModel.
                        Image(
                            painter = painterResource(R.mipmap.ic_inner_add),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp).align(Alignment.Center)
                                .glScaleClick(onClick = { homeViewModel.showWaterDialog() }),
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                }
            }
        }
    }
}
