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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.CoffeeWaveWater
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.viewmodel.RecordViewModel

@Composable
private fun CaffeineBlock() {
    val isInspectionMode = LocalInspectionMode.current
    // Previews have no navigation host or activity, so a local controller and plain view models
    // stand in there; outside previews the casts rely on the provider supplying a
    // NavHostController.
    val nav =
        if (isInspectionMode) rememberNavController() else LocalNavController.current as NavHostController
    val homeViewModel: HomeViewModel = if (isInspectionMode) {
        HomeViewModel()
    } else {
        // Scoping to the activity shares one HomeViewModel instance with every other screen in the
        // same activity.
        viewModel(LocalActivity.current as ComponentActivity)
    }
    val recordViewModel: RecordViewModel = if (isInspectionMode) {
        RecordViewModel(true)
    } else {
        // Activity scope means the selected day and records are the same ones other screens in
        // this activity see.
        viewModel(LocalActivity.current as ComponentActivity)
    }
    val selectDay by recordViewModel.currentSelectDay.collectAsState()
    val caffeineList by recordViewModel.caffeineRecords.collectAsState()

    // Sample record so the preview shows a value
    if (isInspectionMode) {
        caffeineList.add(CaffeineRecord(volume = 50.0))
    }

    val kv = MMKV.defaultMMKV()
    // An unset target falls back to 100 mg.
    val caffeineTarget = kv.getInt("caffeine_target", 100)


    // Each volume is truncated before summing, so 49.9 and 0.5 count as 49 + 0 = 49. The sum is
    // rebuilt only when the flow emits a different list instance.
    val caffeineConsumed = remember(caffeineList) {
        derivedStateOf {
            var sum = 0
            caffeineList.forEach { sum += it.volume.toInt() }
            sum
        }
    }
    // Never negative: a target of 100 with 130 consumed shows 0 remaining.
    val caffeineRemaining = (caffeineTarget - caffeineConsumed.value).coerceAtLeast(0)
    // The fill fraction is clamped so overshooting the target keeps the wave full: 50 of 100 gives
    // 0.5, and 150 of 100 gives 1.
    val caffeineProgress = remember(caffeineConsumed.value, caffeineTarget) {
        derivedStateOf {
            (caffeineConsumed.value.toFloat() / caffeineTarget).coerceIn(0f, 1f)
        }
    }

    Column(
        modifier = Modifier.padding(start = 15.dp, end = 15.dp)
    ) {
        CommonTitle(stringResource(id = R.string.caffeine))
        // Tapping anywhere on the card opens the caffeine screen for the currently selected day.
        GLScaleClickable(onClick = {
            nav.navigate(Screen.Caffeine.createRoute(selectDay))
        }) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(128.dp)
                    .background(GLColor.coffeeBg, RoundedCornerShape(20.dp))
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 21.dp)
                        .align(Alignment.CenterVertically)
                ) {
                    Row {
                        Text(
                            text = caffeineConsumed.value.toString(),
                            style = TextStyle(
                                fontSize = 34.sp,
                                color = colorResource(id = R.color.gl_black),
                                fontFamily = fontRoundedHeavy,
                                lineHeight = 34.sp
                            )
                        )
                        // Bottom alignment plus a 5 dp upward shift places the unit level with the
                        // lower edge of the larger number.
                        Text(
                            text = "mg", modifier = Modifier
                                .align(Alignment.Bottom)
                                .offset(y = (-5).dp),
                            style = TextStyle(
                                fontSize = 16.sp,
                                color = colorResource(id = R.color.gl_black),
                                fontFamily = fontRoundedHeavy
                            )
                        )
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            stringResource(R.string.caffeine_can_intake),
                            color = GLColor.coffee,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            "${caffeineRemaining}mg",
                            color = GLColor.coffee,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // The weighted spacer pushes the wave and the add button to the right edge.
                Spacer(Modifier.weight(1f))
                Row(
                    modifier = Modifier
                        .fillMaxHeight()

                ) {
                    CoffeeWaveWater(
                        percent = caffeineProgress.value,
                        modifier = Modifier
                            .padding(end = 0.dp)
                            .width(119.dp)
                            .height(80.dp)
                            .align(Alignment.CenterVertically)

                    )
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp, top = 8.dp)
                            .width(37.dp)
                            .height(32.dp)
                            .background(GLColor.coffee, RoundedCornerShape(50.dp)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Keyed on the view model, so the same lambda instance is passed to the
                        // click modifier across recompositions.
                        val onClick = remember(homeViewModel) {
                            {
                                homeViewModel.showCaffeineDialog()
                            }
                        }
                        // The add icon has its own click handler, which opens the caffeine dialog
                        // rather than navigating.
                        Image(
                            painter = painterResource(id = R.mipmap.ic_inner_add),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.Center)
                                .glScaleClick(onClick = onClick),
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                }
            }
        }
    }
}
