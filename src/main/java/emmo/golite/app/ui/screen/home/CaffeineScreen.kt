package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.CoffeeWaveWater
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.dialog.WaterDialogController
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.viewmodel.CaffeineViewModel
import emmo.golite.base.view.CustomBottomSheet
import kotlin.math.roundToInt

val DEFAULT_CAFFEINE_OPTIONS = listOf(50, 80, 120, 150, 200, 250)

/**
 * Reads the preset chip amounts stored as a JSON array under "caffeine_record_options". A missing
 * or empty value and any exception (e.g. malformed JSON) fall back to the defaults. Non-positive
 * entries are dropped and the rest sorted ascending, so [200, 0, 80] becomes [80, 200]. An array
 * whose entries are all non-positive yields an empty list, not the defaults.
 */
fun loadCaffeineRecordOptions(): List<Int> = try {
    val json = MMKV.defaultMMKV().decodeString("caffeine_record_options", "") ?: ""
    if (json.isNotEmpty()) JSON.parseArray(json, Int::class.java)?.filter { it > 0 }?.sorted() ?: DEFAULT_CAFFEINE_OPTIONS
    else DEFAULT_CAFFEINE_OPTIONS
} catch (e: Exception) {
    DEFAULT_CAFFEINE_OPTIONS
}

@Composable
fun CaffeineScreen(caffeineViewModel: CaffeineViewModel) {
    // Preview rendering gets its own remembered controller, so navigation calls in the title bar
    // and option handlers still have a target.
    val controller = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val chooseDate = caffeineViewModel.chooseDate.collectAsState()
    val sheet1Open = remember { mutableStateOf(false) }
    val sheet2Open = remember { mutableStateOf(false) }
    val sheet3Open = remember { mutableStateOf(false) }
    val sheet4Open = remember { mutableStateOf(false) }
    val sheet5Open = remember { mutableStateOf(false) }
    val dialogController1 = remember { WaterDialogController() }
    // Read from MMKV on every recomposition, with 100 used when no target has been stored.
    val caffeineTarget = MMKV.defaultMMKV().getInt("caffeine_target", 100)
    val records by caffeineViewModel.caffeineRecords.collectAsState()
    val dialogController2 = remember { CaffeineDialogController() }
    val caffeineHint = stringResource(R.string.caffeine_water_hint)
    // 预览模式：模拟一条 95mg 摄入记录
    if (LocalInspectionMode.current) {
        caffeineViewModel.addCaffeineRecord(
            CaffeineRecord(time = System.currentTimeMillis(), volume = 95.0)
        )
    }
    // Each volume is truncated before summing, so records of 95.7 and 30.6 total 125, not 126.
    val todayTotal = records.sumOf { it.volume.toInt() }
    // Percent of the daily target, and it is not capped: 95 mg against the default target of 100
    // gives 95, while 150 mg gives 150. The wave and the progress bar both receive percent / 100f,
    // so they can be passed values above 1.
    val percent = (todayTotal.toFloat() / caffeineTarget * 100).roundToInt()
    // Goes negative once intake passes the target; the row below switches on this sign.
    val remaining = caffeineTarget - todayTotal
    GLBackground(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            GLTitleBar(
                onBack = { controller.popBackStack() },
                middleContent = { titleBarContent(caffeineViewModel, chooseDate, sheet1Open) },
                rightContent = {
                    GLCircleButton(
                        R.mipmap.ic_setting,
                        backgroundColor = Color(0xFFC4C4C4),
                    ) {
                        controller.navigate(Screen.CaffeineSet.route)
                    }
                },
            )
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding()) {
                Spacer(Modifier.height(20.dp))
                CoffeeWaveWater(
                    level = percent / 100f,
                    modifier = Modifier.width(155.dp).height(104.dp).align(Alignment.CenterHorizontally),
                )
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "${todayTotal}mg",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = colorResource(id = R.color.gl_black),
                    fontSize = 33.sp,
                    fontFamily = fontRoundedHeavy,
                )
                Spacer(Modifier.height(10.dp))
                Row(Modifier.align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
                    // Over target, the overshoot is shown as a positive amount in red: 130 mg
                    // against 100 shows 30mg.
                    if (remaining < 0) {
                        Text(
                            text = stringResource(R.string.caffeine_exceed),
                            color = colorResource(R.color.gl_black_60),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500,
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            text = "${-remaining}mg",
                            color = Color(0xffff4444),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.caffeine_can_intake),
                            color = colorResource(R.color.gl_black_60),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500,
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            text = "${remaining}mg",
                            color = colorResource(R.color.gl_black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                LinearProgressIndicator(
                    progress = { percent / 100f },
                    modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(10.dp),
                    color = GLColor.coffee,
                    trackColor = GLColor.coffeeLight,
                )
                Spacer(Modifier.height(20.dp))
                // Remembered, so the MMKV read and parse run only when this point first enters
                // composition. Edits to the stored presets show up after the screen is composed
                // again.
                val presetOptions = remember { loadCaffeineRecordOptions() }
                // The "+" chip always comes first. onOptionSelected receives the displayed label
                // ("+" or e.g. "120mg"), not the raw number.
                val caffeineOptions = listOf("+") + presetOptions.map { "${it}mg" }
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Absolute.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    caffeineOptions.forEach { option ->
                        GLScaleClickable(
                            Modifier.height(40.dp),
                            { onOptionSelected(option, controller, sheet2Open, chooseDate, sheet4Open) },
                        ) {
                            Box(
                                Modifier.fillMaxHeight().defaultMinSize(minWidth = 50.dp)
                                    .background(GLColor.coffee, RoundedCornerShape(20.dp)),
                                Alignment.TopStart,
                            ) {
                                Text(
                                    text = option,
                                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 10.dp),
                                    color = Color.White,
                                    fontFamily = fontRoundedHeavy,
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Spacer(Modifier.width(15.dp))
                    // The record count is wrapped in full-width parentheses to match the
                    // surrounding string resource text.
                    SectionTitle(stringResource(R.string.data) + "（${records.size}）", Modifier.padding(start = 15.dp))
                }
                if (records.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()
                            .clip(RoundedCornerShape(20.dp)).background(Color.White).padding(start = 10.dp),
                    ) {
                        // Dividers go only between rows, never above the first.
                        records.forEachIndexed { index, record ->
                            if (index != 0) {
                                GLDivider()
                            }
                            // Deleting removes the record from the view model's list and also
                            // calls CaffeineRecord.delete on it.
                            CaffeineItem(record) {
                                caffeineViewModel.deleteCaffeineRecord(record)
                                CaffeineRecord.delete(record)
                            }
                        }
                    }
                } else {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        GLResImage(R.mipmap.ic_empty, Modifier.size(120.dp))
                    }
                }
                Spacer(Modifier.height(30.dp))
            }
        }
        // The sheets are declared after the scrolling column, inside the background, and are
        // driven only by their own open flags. Sheet 1 picks the viewed date.
        CustomBottomSheet(sheet1Open.value, { sheet1Open.value = false }, true) {
            chooseDateSheet(caffeineViewModel, chooseDate, sheet1Open)
        }
        // Sheet 2 edits an entry through dialogController2; its time picker is sheet 3.
        CustomBottomSheet(sheet2Open.value, { sheet2Open.value = false }, true) {
            caffeineSheet(dialogController2, controller, chooseDate, sheet2Open, sheet3Open, sheet4Open)
        }
        // Sheet 3 seeds the wheel with dialogController2's current date, writes the picked value
        // back and closes only itself, leaving sheet 2 open.
        CustomBottomSheet(sheet3Open.value, { sheet3Open.value = false }) {
            WheelDateTimeDialog(millis = dialogController2.getDate(), onDismiss = { sheet3Open.value = false }) {
                dialogController2.setDate(it)
                sheet3Open.value = false
            }
        }
        // Sheet 4 uses dialogController1 with the caffeine hint text; its time picker is sheet 5,
        // which behaves like sheet 3.
        CustomBottomSheet(sheet4Open.value, { sheet4Open.value = false }, true) {
            intakeSheet(dialogController1, caffeineHint, sheet4Open, sheet5Open)
        }
        CustomBottomSheet(sheet5Open.value, { sheet5Open.value = false }) {
            WheelDateTimeDialog(millis = dialogController1.getDate(), onDismiss = { sheet5Open.value = false }) {
                dialogController1.setDate(it)
                sheet5Open.value = false
            }
        }
    }
}
