/*
 * Renders the caffeine intake screen for one chosen day: records and the day come from
 * CaffeineViewModel, their volumes are summed against a target read from MMKV, and the screen
 * shows the total, the remaining or exceeded amount, a wave, a progress bar, quick-add chips and a
 * swipe-to-delete list. CaffeineScreen owns five boolean flags that drive five bottom sheets, and
 * the section helpers receive setter lambdas for those flags, so a chip or dialog can open or
 * close another sheet. A fixed or custom caffeine amount is saved through
 * CaffeineRecord.addOrUpdate and then opens the water sheet, while non-VIP users are sent to the
 * VIP route instead. Deletion goes through both the view model and CaffeineRecord.delete. The
 * small state helpers at the end read MutableState values and hand the parsed amount and time to a
 * submit callback.
 */
package emmo.golite.app.ui.screen.home

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.FractionalThreshold
import androidx.wear.compose.material.rememberSwipeableState
import androidx.wear.compose.material.swipeable
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorDelete
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.CoffeeWaveWater
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.dialog.CustomWaterDialog
import emmo.golite.app.view.dialog.WaterDialogController
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.viewmodel.CaffeineViewModel
import emmo.golite.base.extensions.dateWithCurrentTime
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Fallback chip amounts in mg, already ascending like the sorted stored list, used whenever no
 * usable preset list is stored.
 */
val DEFAULT_CAFFEINE_OPTIONS = listOf(50, 80, 120, 150, 200, 250)

/**
 * Parses the JSON int array stored under "caffeine_record_options", drops entries of zero or less
 * and sorts ascending, so a stored [120, 0, 60] yields [60, 120]. A missing key, a null parse
 * result or any exception from MMKV or fastjson returns the defaults, but an array whose entries
 * are all non-positive yields an empty list rather than the defaults.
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
    // Inspection mode uses a locally remembered controller; at runtime the controller provided
    // through LocalNavController is used.
    val controller = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val chooseDate = caffeineViewModel.chooseDate.collectAsState()
    // Sheet flags in order: 1 day picker, 2 custom caffeine dialog, 3 time picker for that dialog,
    // 4 water dialog, 5 time picker for the water dialog.
    val sheet1Open = remember { mutableStateOf(false) }
    val sheet2Open = remember { mutableStateOf(false) }
    val sheet3Open = remember { mutableStateOf(false) }
    val sheet4Open = remember { mutableStateOf(false) }
    val sheet5Open = remember { mutableStateOf(false) }
    // Controller 1 belongs to the water dialog and controller 2 to the caffeine dialog; each
    // time-picker sheet reads and writes the date held by its dialog's controller.
    val dialogController1 = remember { WaterDialogController() }
    // Read from MMKV on every recomposition rather than remembered or observed, with 100 mg when
    // nothing is stored.
    val caffeineTarget = MMKV.defaultMMKV().getInt("caffeine_target", 100)
    val records by caffeineViewModel.caffeineRecords.collectAsState()
    val dialogController2 = remember { CaffeineDialogController() }
    val caffeineHint = stringResource(R.string.caffeine_water_hint)
    // 预览模式：模拟一条 95mg 摄入记录
    if (LocalInspectionMode.current) {
        // remember with no keys runs the add once while this composable stays in composition, so
        // recompositions do not keep adding the sample record.
        remember {
            caffeineViewModel.addCaffeineRecord(
                CaffeineRecord(date = System.currentTimeMillis(), volume = 95.0)
            )
        }
    }
    // Each volume is truncated to Int before summing, so records of 95.7 and 10.6 add up to 105,
    // not 106.
    val todayTotal = records.sumOf { it.volume.toInt() }
    // Rounded percent of the target, not capped here: 95 of 100 gives 95 and 150 of 100 gives 150,
    // which reaches the wave and the bar below as progress 1.5.
    val percent = (todayTotal.toFloat() / caffeineTarget * 100).roundToInt()
    // Negative once the target is passed; the row below then switches to the exceed label and
    // prints the absolute value, so 150 of 100 gives -50 shown as "50mg".
    val remaining = caffeineTarget - todayTotal
    GLBackground(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            GLTitleBar(
                onBack = { controller.popBackStack() },
                customCenter = { TitleBarSection(caffeineViewModel, chooseDate) { sheet1Open.value = it } },
                customRight = {
                    GLCircleButton(
                        R.mipmap.ic_setting,
                        backgroundColor = Color(0xFFC4C4C4),
                    ) {
                        // The settings screen reached here is where the target and presets read
                        // above are presumably edited; this screen only reads them.
                        controller.navigate(Screen.CaffeineSet.route)
                    }
                },
            )
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding()) {
                Spacer(Modifier.height(20.dp))
                CoffeeWaveWater(
                    progress = percent / 100f,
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
                // Remembered without keys, so MMKV is read once per entry into composition and
                // edited presets appear only after the screen is composed again.
                val presetOptions = remember { loadCaffeineRecordOptions() }
                // "+" always comes first, then each preset as "<n>mg"; onCaffeineAmountSelected
                // strips that exact suffix to recover the number.
                val caffeineOptions = listOf("+") + presetOptions.map { "${it}mg" }
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Absolute.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    caffeineOptions.forEach { option ->
                        GLScaleClickable(
                            Modifier.height(40.dp),
                            { onCaffeineAmountSelected(option, controller, { sheet2Open.value = it }, chooseDate) { sheet4Open.value = it } },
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
                    // The count in the title is the number of records for the chosen day, matching
                    // the rows listed below.
                    SectionTitle(stringResource(R.string.data) + "（${records.size}）", Modifier.padding(start = 15.dp))
                }
                if (records.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()
                            .clip(RoundedCornerShape(20.dp)).background(Color.White).padding(start = 10.dp),
                    ) {
                        // A divider is drawn before every row except the first, so dividers appear
                        // only between rows.
                        records.forEachIndexed { index, record ->
                            if (index != 0) {
                                GLDivider()
                            }
                            // Deleting removes the record from the view model's list first and
                            // then from storage through CaffeineRecord.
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
        // Day picker sheet; WheelDateSection writes the chosen day into the view model, which
        // drives chooseDate and the title bar.
        CustomBottomSheet(sheet1Open.value, { sheet1Open.value = false }, true) {
            WheelDateSection(caffeineViewModel, chooseDate) { sheet1Open.value = it }
        }
        CustomBottomSheet(sheet2Open.value, { sheet2Open.value = false }, true) {
            CaffeineDialogSection(dialogController2, controller, chooseDate, { sheet2Open.value = it }, { sheet3Open.value = it }) { sheet4Open.value = it }
        }
        // Time picker for the custom caffeine dialog: the picked time is stored in
        // dialogController2, the same controller passed to that dialog, and only this picker
        // closes, leaving the caffeine sheet open beneath it.
        CustomBottomSheet(sheet3Open.value, { sheet3Open.value = false }) {
            WheelDateTimeDialog(time = dialogController2.getDate(), onClose = { sheet3Open.value = false }) {
                dialogController2.setDate(it)
                sheet3Open.value = false
            }
        }
        CustomBottomSheet(sheet4Open.value, { sheet4Open.value = false }, true) {
            WaterDialogSection(dialogController1, caffeineHint, { sheet4Open.value = it }) { sheet5Open.value = it }
        }
        // Time picker for the water dialog, storing the picked time in dialogController1 and
        // closing only this sheet.
        CustomBottomSheet(sheet5Open.value, { sheet5Open.value = false }) {
            WheelDateTimeDialog(time = dialogController1.getDate(), onClose = { sheet5Open.value = false }) {
                dialogController1.setDate(it)
                sheet5Open.value = false
            }
        }
    }
}

@Composable
private fun TitleBarSection(
    model: CaffeineViewModel,
    chooseDate: State<Long>,
    showDatePicker: (Boolean) -> Unit,
) {
    // Previous and next shift the chosen day by one through DateUtils, always relative to the
    // current chooseDate value; tapping the date opens sheet 1.
    TitleBarDate(
        timestamp = chooseDate.value,
        onDateClick = { showDatePicker(true) },
        onPreClick = { model.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate.value, -1)) },
        onNextClick = { model.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate.value, 1)) },
    )
}

// "+" opens the custom amount dialog; any other item is an amount such as "95mg".
private fun onCaffeineAmountSelected(
    item: String,
    navController: NavHostController,
    showCaffeineDialog: (Boolean) -> Unit,
    chooseDate: State<Long>,
    showSuccess: (Boolean) -> Unit,
) {
    if (item == "+") {
        showCaffeineDialog(true)
    } else {
        // Non-VIP users are navigated to the VIP route and nothing is recorded.
        if (!F.isVip()) {
            navController.navigateToVip()
            return
        }
        // Chip labels are "<n>mg", so "120mg" becomes 120.0.
        val drinkMl = item.replace("mg", "").toDouble()
        // The timestamp comes from chooseDate through dateWithCurrentTime, while ymd is taken from
        // the chosen day itself, filing the record under that day.
        val caffeineRecord = CaffeineRecord(
            date = chooseDate.value.dateWithCurrentTime(), volume = drinkMl,
            ymd = chooseDate.value.toYmd()
        )
        // Written through CaffeineRecord rather than through caffeineViewModel.
        CaffeineRecord.addOrUpdate(caffeineRecord)
        // drinkMl is a Double, so the toast reads "+120.0mg", unlike the custom dialog's Int-based
        // "+120mg".
        GlobalTopToast.showMessage("+${drinkMl}mg", "☕")
        // showSuccess is the water sheet's flag, so a logged caffeine amount is followed by the
        // water dialog.
        showSuccess(true)
    }
}

@Composable
private fun ColumnScope.WheelDateSection(
    model: CaffeineViewModel,
    chooseDate: State<Long>,
    showDatePicker: (Boolean) -> Unit,
) {
    // Selecting a day updates the view model and closes sheet 1; closing without a choice leaves
    // the day unchanged.
    WheelDateDialog(
        timeMillis = chooseDate.value,
        onClose = { showDatePicker(false) },
        onSelectDate = {
            model.setChooseDate(it)
            showDatePicker(false)
        }
    )
}

@Composable
private fun ColumnScope.CaffeineDialogSection(
    dialogController: CaffeineDialogController,
    navController: NavHostController,
    chooseDate: State<Long>,
    showCaffeineDialog: (Boolean) -> Unit,
    showTimeDialog: (Boolean) -> Unit,
    showSuccess: (Boolean) -> Unit,
) {
    // The dialog opens on the chosen day via dateWithCurrentTime, but the saved record takes both
    // its timestamp and ymd from the confirmed time, which the time picker in sheet 3 may have
    // moved to another day.
    CustomCaffeineDialog(
        date = chooseDate.value.dateWithCurrentTime(),
        controller = dialogController,
        onClose = { showCaffeineDialog(false) },
        onChooseTime = { showTimeDialog(true) },
        onChooseValue = remember(navController) {
            { it: Int, time: Long ->
                if (!F.isVip()) {
                    // A non-VIP confirm navigates away and leaves the caffeine sheet open.
                    navController.navigateToVip()
                } else {
                    // The caffeine sheet closes before saving; showSuccess then opens the water
                    // sheet.
                    showCaffeineDialog(false)
                    val caffeineRecord = CaffeineRecord(
                        date = time, volume = it.toDouble(),
                        ymd = time.toYmd()
                    )
                    CaffeineRecord.addOrUpdate(caffeineRecord)
                    GlobalTopToast.showMessage("+${it}mg", "☕")
                    showSuccess(true)
                }
            }
        },
    )
}

// showSuccess is the flag that the water sheet closes on dismiss and after adding a record.
@Composable
private fun ColumnScope.WaterDialogSection(
    dialogController: WaterDialogController,
    text: String,
    showSuccess: (Boolean) -> Unit,
    showWaterTimeDialog: (Boolean) -> Unit,
) {
    // Unlike the caffeine dialog, the water dialog starts from the current time rather than the
    // chosen day.
    CustomWaterDialog(
        System.currentTimeMillis(),
        dialogController,
        { showSuccess(false) },
        { showWaterTimeDialog(true) },
        { amount: Int, time: Long ->
            showSuccess(false)
            // ymd is derived from the confirmed time, so the water record is filed under that
            // time's day.
            val waterRecord = WaterRecord(
                date = time, volume = amount.toDouble(),
                ymd = time.toYmd()
            )
            WaterRecord.addOrUpdate(waterRecord)
            GlobalTopToast.showMessage("+${amount}ml", "💧")
        },
        text,
    )
}

// Swipeable caffeine record row, with a delete action revealed behind it.
@OptIn(ExperimentalWearMaterialApi::class)
@Composable
fun CaffeineItem(
    caffeineRecord: CaffeineRecord,
    onDelete: () -> Unit) {
    // State 0 is closed and state 1 is swiped open; the map below places state 1 at minus one row
    // height in pixels.
    val swipeableState = rememberSwipeableState(0)
    val height = 70.dp
    val sizePx = with(LocalDensity.current) { height.toPx() }
    // Opening slides the front layer left by 70dp, exactly the width given to the delete box, so
    // the whole action is revealed.
    val anchors = mapOf(0f to 0, -sizePx to 1)
    val coroutineScope = rememberCoroutineScope()
    // Passing 30% of the distance between anchors settles toward the other anchor: about 21dp of
    // the 70dp swipe.
    val thresholds = { _: Int, _: Int -> FractionalThreshold(0.3f) }

    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .swipeable(
                state = swipeableState,
                anchors = anchors,
                orientation = Orientation.Horizontal,
                reverseDirection = false,
                thresholds = thresholds
            )
    ) {
        // The delete action sits at the end of the row; the front layer declared after it is drawn
        // on top and covers it until swiped.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .background(if (swipeableState.offset.value == 0f) Color.Transparent else colorDelete)
                    .width(height)
                    .fillMaxHeight()
                    .glClick(onClick = {
                        coroutineScope.launch {
                            swipeableState.animateTo(0)
                        }
                        onDelete()
                    })
            ) {
                Text(
                    text = stringResource(id = R.string.delete), modifier = Modifier.align(Alignment.Center),
                    color = Color.White
                )
            }
        }
        // The front layer follows the swipe offset, rounded to whole pixels, and its white
        // background hides the delete box while closed.
        Box(
            modifier = Modifier
                .offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
                .fillMaxSize()
                .background(Color.White)
                .glClick(
                    false,
                    onClick = {
                    }
                )
        ) {
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = caffeineRecord.date.toYmdHm(),
                    color = colorResource(id = R.color.gl_black_80),
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.height(7.dp))
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = (caffeineRecord.volume.toInt()).toString(),
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 20.sp,
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 20.sp
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = "mg",
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 12.sp,
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 12.sp,
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .padding(bottom = 1.dp)
                    )
                }
            }

            // The source label is drawn at the end of the row only when sourceDes is non-empty.
            if (caffeineRecord.sourceDes.isNotEmpty()) {
                Text(
                    text = caffeineRecord.sourceDes,
                    color = GLColor.coffee,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                )
            }
        }
    }
}

// This file holds part of the caffeine screen's helpers: small state readers and writers,
// and the submit handlers used by the custom caffeine dialog, plus the preview entry point.

private fun readTextField(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun readLongState(state: MutableState<Long>): Long = state.value

private fun writeLongState(state: MutableState<Long>, value: Long) { state.value = value }

private fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readLongValue(state: State<Long>): Long = state.value

private fun readRecords(state: State<List<CaffeineRecord>>): List<CaffeineRecord> = state.value

private fun writeTextField(state: MutableState<TextFieldValue>, value: TextFieldValue) { state.value = value }

/**
 * Empty input sets showEmptyError and returns without calling back; otherwise the text is parsed
 * with toInt and passed along with consumedAt, and non-numeric text would throw
 * NumberFormatException from here.
 */
private fun validateAndSubmit(
    onDefineNewAmount: (amountMg: Int, dateTimeMillis: Long) -> Unit,
    amountInput: MutableState<TextFieldValue>,
    showEmptyError: MutableState<Boolean>,
    consumedAt: MutableState<Long>
) {
    val text = readTextField(amountInput).text
    if (text.isEmpty()) {
        writeBooleanState(showEmptyError, true)
        return
    }
    onDefineNewAmount(
        text.toInt(),
        readLongState(consumedAt)
    )
}

/**
 * Strips "mg" before parsing, so "80mg" and "80" both give 80; the keyboard is hidden before the
 * callback runs.
 */
private fun submitMgAmount(
    text: String,
    keyboardController: SoftwareKeyboardController?,
    onDefineNewAmount: (amountMg: Int, dateTimeMillis: Long) -> Unit,
    consumedAt: MutableState<Long>
) {
    val amountMg = text.replace("mg", "").toInt()
    keyboardController?.hide()
    onDefineNewAmount(amountMg, readLongState(consumedAt))
}
/**
 * Passes only the consumption time, after hiding the keyboard.
 */
private fun submitLongAmount(
    keyboardController: SoftwareKeyboardController?,
    onDefineNewAmount: (dateTimeMillis: Long) -> Unit,
    consumedAt: MutableState<Long>
) {
    keyboardController?.hide()
    onDefineNewAmount(readLongState(consumedAt) )
}
@RequiresApi(Build.VERSION_CODES.O)
@Preview(showBackground = true)
@Composable
fun CaffeineScreenPreview() {
    // The preview model starts at the current time and skips the database subscription.
    val mockViewmodel = CaffeineViewModel(date = System.currentTimeMillis(), isPreview = true)

    // Inspection mode makes CaffeineScreen add a 95 mg sample record, so the preview shows a
    // non-empty list and a partly filled bar.
    CaffeineScreen(mockViewmodel)
}
