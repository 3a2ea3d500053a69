/*
 * Renders a water intake screen: it sums the volumes of the records from the view model's
 * waterRecords flow, then shows that sum against a target as a wave fill, text figures and a
 * progress bar. The user adds records through quick-volume chips or a custom dialog, and deletes
 * them by swiping a row. Date changes go through waterViewModel.setChooseDate. Three remembered
 * booleans each open one bottom sheet: the date picker, the custom add dialog and the date-time
 * picker. The date-time sheet writes its result into a shared WaterDialogController, which the add
 * dialog reads. New records go through WaterRecord.addOrUpdate, while deletion calls both the view
 * model and WaterRecord.delete; WaterItem supplies the swipeable row.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.FractionalThreshold
import androidx.wear.compose.material.rememberSwipeableState
import androidx.wear.compose.material.swipeable
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorDelete
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.L
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.WaveWater
import emmo.golite.app.view.dialog.CustomWaterDialog
import emmo.golite.app.view.dialog.WaterDialogController
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.viewmodel.WaterViewModel
import emmo.golite.base.extensions.dateWithCurrentTime
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun WaterScreen(waterViewModel: WaterViewModel) {
    // LocalInspectionMode is true when the tooling renders a preview. In that case a locally
    // created nav controller and the preview app config replace the composition locals.
    val inEditMode = LocalInspectionMode.current
    val context = LocalContext.current
    val navController = if (inEditMode) rememberNavController() else LocalNavController.current
    val appConfig = (if (inEditMode) AppConfigProvider.previewAppConfig else LocalAppConfig.current)
    // chooseDate is a millisecond timestamp: it feeds DateUtils.getDayTimeWithOffset, toYmd and
    // the timeMillis of WheelDateDialog.
    val chooseDate by waterViewModel.chooseDate.collectAsState()
    var selectDate by remember {
        mutableStateOf(false)
    }
    var dialogAdd by remember {
        mutableStateOf(false)
    }
    var selectClickDate by remember {
        mutableStateOf(false)
    }
    // Seeded once from appConfig.waterTarget. Since remember has no key, a later change to that
    // config value does not reach this state while the composition lives.
    var target by remember {
        mutableStateOf(appConfig.waterTarget)
    }
    val listDataContent by waterViewModel.waterRecords.collectAsState()
    // Remembered so the same controller instance is shared by CustomWaterDialog and the date-time
    // sheet across recompositions; that sharing is how a picked time reaches the add dialog.
    val dialogController = remember { WaterDialogController() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Inside remember the two sample records (500 and 200 ml) are added only once, not on every
    // recomposition, giving a preview total of 700 ml.
    if (inEditMode) {
        remember {
            waterViewModel.addWaterRecord(WaterRecord(date = System.currentTimeMillis(), volume = 500.0))
            waterViewModel.addWaterRecord(WaterRecord(date = System.currentTimeMillis(), volume = 200.0))
        }
    }
    // Each volume is truncated to Int before summing, so records of 250.7 and 100.6 give 350, not
    // 351.
    var drinkTotal = 0
    listDataContent.forEach { waterRecord ->
        drinkTotal += waterRecord.volume.toInt()
    }
    // Goes negative once the total passes the target; the remaining text further down clamps it to
    // 0.
    val drinkSurplus = target - drinkTotal

    // Percentage of the target, rounded: 700 ml of 2000 gives 35. It is not capped, so 2500 of
    // 2000 gives 125. WaveWater and the progress bar then receive 1.25, and only the percentage
    // text clamps to 100.
    val drinkProgress = (drinkTotal.toFloat() / target * 100).roundToInt()

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
        ) {
            // Back pops the nav stack. The centre date opens the date sheet, and its previous and
            // next callbacks move chooseDate by offsets of -1 and +1 through
            // DateUtils.getDayTimeWithOffset. The trailing lambda is the next callback, and the
            // settings button navigates to the WaterSet route.
            GLTitleBar(
                onBack = {
                    navController.popBackStack()
                },
                customCenter = {
                    TitleBarDate(
                        chooseDate,
                        { selectDate = true },
                        { waterViewModel.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate, -1)) },
                    ) { waterViewModel.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate, 1)) }
                },
                customRight = {
                    GLCircleButton(
                        R.mipmap.ic_setting,
                        backgroundColor = Color(0xFFC4C4C4)
                    ) { navController.navigate(Screen.WaterSet.route) }
                }
            )
            // Only this body column scrolls, so the title bar stays fixed above it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding(),
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(20.dp))
                WaveWater(
                    value = drinkProgress / 100f,
                    modifier = Modifier
                        .width(120.dp)
                        .aspectRatio(0.8818f)
                        .align(Alignment.CenterHorizontally)
                )
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = "${drinkTotal}ml",
                    fontSize = 33.sp,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = colorResource(R.color.gl_black),
                    fontFamily = fontRoundedHeavy
                )
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) {
                    Text(
                        text = "${stringResource(R.string.target)}:",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black_60)
                    )
                    Text(
                        text = "${target}ml",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black),
                        fontWeight = FontWeight.W600
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "${stringResource(R.string.remaining)}:",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black_60)
                    )
                    Text(
                        text = "${if (drinkSurplus > 0) drinkSurplus else 0}ml",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black),
                        fontWeight = FontWeight.W600
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "${stringResource(R.string.progress)}:",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black_60)
                    )
                    Text(
                        text = "${if (drinkProgress > 100) 100 else drinkProgress}%",
                        fontSize = 14.sp,
                        color = colorResource(R.color.gl_black),
                        fontWeight = FontWeight.W600
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                LinearProgressIndicator(
                    progress = {
                        drinkProgress / 100f
                    },
                    modifier = Modifier
                        .padding(horizontal = GLDimens.pageMargin)
                        .fillMaxWidth()
                        .height(10.dp),
                    color = Color(0xFF7EBBFC),
                    trackColor = Color(0xFFD7E7F5),
                )
                Spacer(modifier = Modifier.height(20.dp))
                // Loaded once per composition because remember has no key. The "+" entry is put
                // first as the chip that opens the custom dialog, and every other option becomes a
                // label ending in "ml".
                val quickRecords = remember { loadWaterRecordOptions() }
                val quickRecordList = listOf("+") + quickRecords.map { "${it}ml" }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = GLDimens.pageMargin),
                    horizontalArrangement = Arrangement.Absolute.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    quickRecordList.forEach { option ->
                        GLScaleClickable(
                            Modifier.height(40.dp),
                            {
                                if (option == "+") {
                                    dialogAdd = true
                                } else {
                                    // Recovers the volume by stripping "ml" from the chip label
                                    // built above, so "250ml" parses to 250.0. This depends on the
                                    // label format staying in step with quickRecordList.
                                    val volume = option.replace("ml", "").toDouble()
                                    // The timestamp comes from chooseDate through
                                    // dateWithCurrentTime, and the ymd key from
                                    // chooseDate.toYmd(), so a quick add lands on the chosen date.
                                    val waterRecord = WaterRecord(
                                        date = chooseDate.dateWithCurrentTime(),
                                        ymd = chooseDate.toYmd(),
                                        volume = volume
                                    )
                                    // Saved through WaterRecord.addOrUpdate instead of
                                    // waterViewModel.addWaterRecord. The toast prints the Double,
                                    // so a 250 chip shows "+250.0ml".
                                    WaterRecord.addOrUpdate(waterRecord)
                                    GlobalTopToast.showMessage("+${volume}ml", "💧")
                                }
                            }
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .defaultMinSize(minWidth = 50.dp)
                                    .background(
                                        color = Color(0xFF80BDFF),
                                        shape = RoundedCornerShape(20.dp)
                                    ),
                            ) {
                                Text(
                                    text = option,
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .padding(horizontal = 10.dp),
                                    color = Color.White,
                                    fontFamily = fontRoundedHeavy
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Spacer(modifier = Modifier.width(15.dp))
                    // The title appends the record count in full-width parentheses, for example
                    // "（3）" for three records.
                    SectionTitle(
                        "${stringResource(R.string.data)}（${listDataContent.size}）",
                        Modifier.padding(start = 15.dp)
                    )
                }
                if (listDataContent.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Column(
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(20.dp))
                            .background(Color.White)
                            .padding(start = 10.dp)
                    ) {
                        // A divider is drawn only before rows after the first, so n records get
                        // n-1 dividers.
                        listDataContent.forEachIndexed { index, item ->
                            if (index != 0) GLDivider()
                            // Deleting updates the view model first, then removes the record from
                            // the WaterRecord store.
                            WaterItem(item) {
                                waterViewModel.deleteWaterRecord(item)
                                WaterRecord.delete(item)
                            }
                        }
                    }
                } else {
                    // Shown when the list is empty, in place of the card of records.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        GLResImage(
                            R.mipmap.ic_empty,
                            modifier = Modifier.size(120.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(30.dp))
            }
        }

        // Picking a date sets chooseDate through the view model and closes the sheet; the close
        // and dismiss callbacks only clear the flag.
        CustomBottomSheet(selectDate, onDismiss = { selectDate = false }, true) {
            WheelDateDialog(
                timeMillis = chooseDate,
                onClose = { selectDate = false }) {
                waterViewModel.setChooseDate(it)
                selectDate = false
            }
        }
        // Dismissing this sheet also hides the software keyboard before clearing dialogAdd.
        CustomBottomSheet(dialogAdd, onDismiss = {
            keyboard?.hide()
            dialogAdd = false
        }, true) {
            // Arguments in order: the starting date (chooseDate with the current time), the shared
            // controller, a close callback, a callback that opens the date-time sheet, and a
            // confirm callback that receives the volume and the picked date.
            CustomWaterDialog(
                chooseDate.dateWithCurrentTime(),
                dialogController,
                { dialogAdd = false },
                {
                    // dialogAdd stays true here, so the date-time sheet opens while the add sheet
                    // is still requested.
                    selectClickDate = true
                },
                { volume, date ->
                    dialogAdd = false
                    // Here ymd comes from the picked date rather than chooseDate, so a record set
                    // to another day is filed under that day.
                    val waterRecord = WaterRecord(
                        date = date,
                        ymd = date.toYmd(),
                        volume = volume.toDouble()
                    )
                    WaterRecord.addOrUpdate(waterRecord)
                    GlobalTopToast.showMessage("+${volume}ml", "💧")
                }
            )
        }
        CustomBottomSheet(selectClickDate, onDismiss = { selectClickDate = false }) {
            // Starts from the controller's current date, and setDate writes the pick back into the
            // shared controller. That is how CustomWaterDialog sees the new time.
            WheelDateTimeDialog(
                time = dialogController.getDate(),
                onClose = { selectClickDate = false }) {
                L.d("饮水选择的时间是：$it")
                dialogController.setDate(it)
                selectClickDate = false
            }
        }
    }
}

/**
 * A row that reveals a 70dp delete button at its right edge when its white content layer is
 * dragged left.
 */
@OptIn(ExperimentalWearMaterialApi::class)
@Composable
fun WaterItem(waterRecord: WaterRecord, onDelete: () -> Unit) {
    // State 0 is closed and 1 is open, matching the anchor map below; the row starts closed.
    val swipeableState = rememberSwipeableState(0)
    val swipeWidth = 70.dp
    val sizePx = with(LocalDensity.current) { swipeWidth.toPx() }
    // Maps pixel offsets to states: 0 means closed and -sizePx means open. At density 2.0, 70dp is
    // 140px, so the open row sits 140px to the left.
    val anchors = mapOf(0f to 0, -sizePx to 1) // 定义两个锚点
    val coroutineScope = rememberCoroutineScope()
    // A drag past 30% of the gap between anchors settles on the next anchor, which is 42px of a
    // 140px gap. The lambda is remembered so the same instance is passed on every recomposition.
    val thresholds =
        remember { { _: Int, _: Int -> FractionalThreshold(0.3f) } }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)// 设置高度为你的列表项高度
            .swipeable(
                state = swipeableState,
                anchors = anchors,
                thresholds = thresholds,
                orientation = Orientation.Horizontal
            )
    ) {
        // Declared before the content Box, so it is drawn underneath it and pinned to the right
        // edge.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Filled with colorDelete only while the offset is non-zero. A fully closed row
            // therefore shows no colour.
            Box(
                modifier = Modifier
                    .background(
                        if (swipeableState.offset.value == 0f) Color.Transparent else colorDelete
                    )
                    .width(swipeWidth)
                    .fillMaxHeight()
                    .glClick {
                        // The close animation is launched without waiting, and onDelete runs at
                        // once in the same click.
                        coroutineScope.launch {
                            swipeableState.animateTo(0)
                        }
                        onDelete()
                    }, // 设置删除按钮的背景颜色和其他样式
            ) {
                Text(
                    text = stringResource(R.string.delete),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                )
            }
        }
        // Drawn last, so it covers the delete button. It moves by swipeableState.offset, read
        // inside the offset lambda during placement and rounded to whole pixels.
        Box(
            modifier = Modifier
                .offset {
                    IntOffset(
                        swipeableState.offset.value.roundToInt(),
                        0
                    )
                }
                .fillMaxSize()
                .background(Color.White)
                .glClick(false) { }
        ) {
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = waterRecord.date.toYmdHm(),
                    fontSize = 12.sp,
                    color = colorResource(R.color.gl_black_80)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Volume is truncated with toInt, matching the summation in WaterScreen, so
                    // 250.9 shows as 250.
                    Text(
                        text = "${waterRecord.volume.toInt()}",
                        fontSize = 20.sp,
                        color = colorResource(R.color.gl_black),
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 20.sp
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    // Aligned to the row bottom with 1dp padding, so the smaller unit text sits on
                    // the baseline area of the larger number.
                    Text(
                        text = "ml",
                        fontSize = 12.sp,
                        color = colorResource(R.color.gl_black),
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .padding(bottom = 1.dp),
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 12.sp
                    )
                }
            }
        }
    }
}

@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
@Composable
fun WaterScreenPreview() {
    // Calls WaterScreen directly. Its inspection-mode branch supplies the nav controller, the
    // preview config and two sample records.
    WaterScreen(WaterViewModel(System.currentTimeMillis(), true))
}
