/*
 * Builds the screen where a fasting plan is set up: a preset or custom type, a start time and, for
 * custom plans only, a duration in hours, from which the end time is derived. All choices live in
 * remembered state inside SetFastingScreen. On entry, a plan stored as JSON in MMKV pre-fills that
 * state. Picking a preset copies its hours in. The add button checks the inputs and then opens a
 * confirmation sheet, whose confirm hands start, end and type to the view model and leaves the
 * screen. FastingPlanCard, FastingLevelTag and FastingItem draw a plan card, its level bar and a
 * settings row.
 */
package emmo.golite.app.ui.screen.fasting

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.FastingType
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.StartFastingDialog
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.view.dialog.WheelHourDialog
import emmo.golite.app.viewmodel.FastingPlan
import emmo.golite.app.viewmodel.FastingViewModel
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet

/**
 * Bottom sheets, shake flags and plan values are all local remembered state, so they are reset
 * each time the screen enters composition. The view model is touched only when the final dialog is
 * confirmed.
 */
@Composable
internal fun SetFastingScreen() {
    // 0. 环境判断 & 导航准备
    val isInspectionMode = LocalInspectionMode.current

    // 如果是预览模式，使用临时的 NavController，防止崩溃；否则使用真实的 LocalNavController
    val navController = if (isInspectionMode) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    // ViewModel 绑定在 Activity 上
    val viewModel = if (isInspectionMode) {
        FastingViewModel(true)
    } else {
        // With the activity as the ViewModelStoreOwner, this instance is shared with every other
        // caller scoped to the same activity. It outlives this navigation entry.
        val currentViewModel: FastingViewModel =
            viewModel(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
        currentViewModel
    }
    // --- 1. UI 状态定义 ---
    // BottomSheet 显示控制
    var showStartTimeSheet by remember { mutableStateOf(false) }
    var showHourSheet by remember { mutableStateOf(false) }
    var showStartDialog by remember { mutableStateOf(false) }

    // 抖动状态
    var isShakeStartTime by remember { mutableStateOf(false) }
    var isShakeHours by remember { mutableStateOf(false) }

    // 业务数据状态
    val selectedTypeState = remember { mutableStateOf(FastingType.custom) }
    var selectedType by selectedTypeState
    // Defaults to now, so the "please select" and shake paths for start time only show if a stored
    // plan or the wheel supplies 0.
    var startTime by remember { mutableStateOf(System.currentTimeMillis()) }
    var hour by remember { mutableStateOf(16) }


    // 回显现有计划
    DisposableEffect(Unit) {
        // Preview 模式下不读取 MMKV
        if (!isInspectionMode) {
            // A missing key yields the "" default, and isNullOrEmpty also covers a null result, so
            // either means no saved plan and the defaults stay.
            val activeFastingJson = MMKV.defaultMMKV().decodeString("current_fasting_plan", "")
            if (!activeFastingJson.isNullOrEmpty()) {
                val currentPlan = JSON.parseObject(activeFastingJson, FastingPlan::class.java)
                startTime = currentPlan.startTime
                // Integer division drops partial hours. For example, a gap of 59,400,000 ms is 990
                // minutes, which becomes 16 hours.
                val diff = (currentPlan.endTime - currentPlan.startTime) / 1000 / 60 / 60
                hour = diff.toInt()
                // The first non-custom preset whose fastingHours equals the restored hour becomes
                // selected. With no match, the type stays custom and the hour row shows the
                // restored value.
                FastingType.presets.find { !it.isCustom && it.fastingHours == hour }
                    ?.let { selectedType = it }
            }
        }
        // Nothing to release; the effect is keyed on Unit only so the stored plan is read once per
        // entry into composition.
        onDispose { }
    }

    // 切换预设时自动填充
    LaunchedEffect(selectedType) {
        // Runs on first composition and whenever the selection changes. Going back to custom keeps
        // the last preset's hours instead of resetting them.
        if (!selectedType.isCustom) hour = selectedType.fastingHours
    }

    // 预计结束时间
    val endTime by remember(startTime, hour) { derivedStateOf { startTime + (hour * 3600 * 1000L) } }

    // --- 2. 布局构建 ---
    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 顶部栏
            GLTitleBar(
                style = BackIconStyle.Close,
                title = stringResource(R.string.set_your_fasting_plan),
                onBack = { navController.popBackStack() }
            )

            Spacer(Modifier.height(10.dp))

            // 预设列表
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val plans = FastingType.presets
                // A card tap selects its plan (non-custom plans need VIP), see FastingItemContent.
                items(plans.size) { index ->
                    FastingItemContent(plans, navController, selectedTypeState)(this, index)
                }
            }

            Spacer(Modifier.height(15.dp))

            // 描述文本
            Text(
                modifier = Modifier
                    .padding(horizontal = 25.dp)
                    .fillMaxWidth(),
                text = stringResource(selectedType.descriptionRes),
                color = colorResource(R.color.gl_black_50),
                fontSize = 13.sp,
                fontWeight = FontWeight.W600
            )

            Spacer(Modifier.height(25.dp))

            // 开始时间设置项
            FastingItem(
                icon = R.mipmap.ic_fasting_start_time,
                title = stringResource(R.string.start_time),
                subTitle = if (startTime == 0L) stringResource(R.string.please_select) else GLDateUtils.formatTimestampRelative(startTime),
                modifier = Modifier.shake(isShakeStartTime, { isShakeStartTime = false }),
                onClick = { showStartTimeSheet = true }
            )

            // 禁食时长设置项 (仅自定义模式显示)
            if (selectedType.isCustom) {
                Spacer(Modifier.height(15.dp))
                FastingItem(
                    icon = R.mipmap.ic_fasting_end_time,
                    title = stringResource(R.string.fasting_duration),
                    subTitle = if (hour == 0) stringResource(R.string.please_select) else "$hour${stringResource(R.string.hours)}",
                    modifier = Modifier.shake(isShakeHours, { isShakeHours = false }),
                    onClick = { showHourSheet = true }
                )
            }

            Spacer(Modifier.height(12.dp))

            // 预计结束时间显示
            val annotatedString = buildAnnotatedString {
                withStyle(style = SpanStyle(colorResource(R.color.gl_black_60), 12.sp, FontWeight.W600)) {
                    append(stringResource(R.string.fasting_will_end_at))
                }
                withStyle(style = SpanStyle(colorResource(R.color.gl_black), 12.sp, FontWeight.W600)) {
                    append(" " + endTime.toYmdHm() + " ")
                }
                withStyle(style = SpanStyle(colorResource(R.color.gl_black_60), 12.sp, FontWeight.Bold)) {
                    append(stringResource(R.string.end))
                }
                if (!selectedType.isCustom) {
                    withStyle(style = SpanStyle(colorResource(R.color.gl_black_60), 12.sp, FontWeight.Bold)) {
                        append(stringResource(R.string.fasting_cycle_suffix))
                    }
                }
            }
            // endTime is zero only when both startTime and hour are zero.
            if (endTime != 0L) {
                Text(annotatedString, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }

            // 底部按钮
            Spacer(Modifier.weight(1f))
            GLResImage(
                R.mipmap.ic_add,
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(bottom = 50.dp)
                    .size(70.dp)
                    .glScaleClick {
                        // Start time is checked before hours, so one tap flags at most one row.
                        // The shake flag is cleared again by the shake modifier's callback.
                        if (startTime == 0L) {
                            isShakeStartTime = true
                            GlobalTopToast.showMessage(loadStringRes(R.string.please_select_start_date))
                            return@glScaleClick
                        }
                        if (hour == 0) {
                            isShakeHours = true
                            GlobalTopToast.showMessage(loadStringRes(R.string.please_enter_fasting_duration))
                            return@glScaleClick
                        }
                        showStartDialog = true
                    }
            )
        }

        // --- 3. BottomSheet 组件 ---

        // 选择开始日期弹窗
        CustomBottomSheet(showStartTimeSheet, { showStartTimeSheet = false }) {
            // Opens the wheel on the current start time, falling back to now when it is unset.
            WheelDateTimeDialog(
                time = if (startTime != 0L) startTime else System.currentTimeMillis(),
                onClose = { showStartTimeSheet = false },
                onSelectValue = {
                    showStartTimeSheet = false
                    startTime = it
                }
            )
        }

        // 选择禁食小时弹窗
        CustomBottomSheet(showHourSheet, { showHourSheet = false }) {
            // The wheel starts at 1 when no hours are set.
            WheelHourDialog(
                startValue = if (hour != 0) hour else 1,
                onClose = { showHourSheet = false },
                onSelectValue = {
                    showHourSheet = false
                    hour = it
                }
            )
        }

        // Confirming passes the already derived endTime, not a recomputed one, along with
        // selectedType.value. It then closes the sheet and pops back to the previous screen.
        CustomBottomSheet(showStartDialog, { showStartDialog = false }) {
            StartFastingDialog(
                startTime = startTime,
                hours = hour,
                endTime = endTime,
                onClose = { showStartDialog = false },
                onConfirm = {
                    viewModel.setCurrentFastingPlan(startTime, endTime, selectedType.value)
                    showStartDialog = false
                    navController.popBackStack()
                }
            )
        }
    }
}

// --- Preview ---

@Preview(showBackground = true)
@Composable
fun SetFastingScreenPreview() {
    // Inside a preview, LocalInspectionMode is true, so the screen takes its preview branches and
    // skips MMKV.
    SetFastingScreen()
}

/**
 * Draws a 115 dp rounded square tinted with the type colour at 15% alpha. When selected, it gains
 * a 3 dp border in that colour and a cartoon image in the bottom-end corner. Custom types show a
 * one-time label. Others show a level bar and their eating and fasting hours.
 */
@Composable
fun FastingPlanCard(
    type: FastingType,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // clip comes before background so the tint follows the rounded corners. The border reuses the
    // same 20 dp shape so it lines up with the clipped edge.
    Box(
        modifier = Modifier
            .size(115.dp)
            .glScaleClick { onClick() }
            .clip(RoundedCornerShape(20.dp))
            .background(type.color.copy(alpha = 0.15f))
            .border(
                width = if (isSelected) 3.dp else 0.dp,
                color = if (isSelected) type.color else Color.Transparent,
                shape = RoundedCornerShape(20.dp)
            )
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(type.titleRes),
                fontSize = if (type.isCustom) 20.sp else 23.sp,
                fontFamily = fontRoundedHeavy,
                color = colorResource(R.color.gl_black_90)
            )
            // Custom types have no level or hour split, so they get a label where presets get the
            // level tag.
            if (type.isCustom) {
                Text(
                    stringResource(R.string.one_time_plan), fontSize = 11.sp, fontWeight = FontWeight.Bold, color = colorResource(R.color.gl_black_40)
                )
            } else {
                Spacer(Modifier.height(6.dp))
                FastingLevelTag(type.level, type.levelColor)
            }
            // The weighted spacer pushes the hours row to the bottom of the fixed-height card.
            Spacer(modifier = Modifier.weight(1f))
            if (!type.isCustom) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            "${type.eatingHours}h", fontSize = 12.sp, fontFamily = fontRoundedHeavy, color = colorResource(R.color.gl_black_60), lineHeight = 12.sp
                        )
                        Text(
                            stringResource(R.string.eating),
                            fontSize = 10.sp,
                            color = colorResource(R.color.gl_black_60),
                            fontFamily = fontRoundedHeavy,
                            lineHeight = 10.sp
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            "${type.fastingHours}h", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = colorResource(R.color.gl_black_60), lineHeight = 12.sp
                        )
                        Text(
                            stringResource(R.string.fasting_text),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            color = colorResource(R.color.gl_black_60),
                            lineHeight = 10.sp
                        )
                    }
                }
            }
        }
        // Drawn as a later child of the Box, so it overlays the card content at the bottom-end.
        if (isSelected) {
            GLResImage(
                type.cartoonImg,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(50.dp)
            )
        }
    }
}


/**
 * Two copies of the same image are stacked. The back one is tinted at 20% alpha, and the front one
 * is clipped to the left fraction level / 10 of its width. For example, level 7 shows the full
 * colour over the leftmost 70%, and level 0 shows only the faint copy.
 */
@Composable
fun FastingLevelTag(level: Int, color: Color) {
    // 按等级（满级 10）裁剪出前景部分的宽度
    val pageProgress = level / 10f
    Box(Modifier.height(12.dp)) {
        GLResImage(R.mipmap.ic_fast_level_tag, modifier = Modifier.fillMaxHeight(), color = color.copy(.2f))
        GLResImage(
            R.mipmap.ic_fast_level_tag, modifier = Modifier
                .clip(shape = object : Shape {
                    // size is the clipped image's own bounds, so the cut scales with whatever
                    // width the image lays out at.
                    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
                        return Outline.Rectangle(Rect(0f, 0f, size.width * pageProgress, size.height))
                    }
                })
                .fillMaxHeight(), color = color
        )
    }
}

/**
 * Builds a white, pill-shaped, full-width settings row: icon and title on the left, and the
 * subtitle and arrow pushed to the right.
 */
@Composable
fun FastingItem(
    icon: Int, title: String, subTitle: String, modifier: Modifier = Modifier, onClick: () -> Unit
) {
    // The caller's modifier goes first, so effects such as shake move the whole row, margin
    // included. The page-margin padding sits outside the clip and click, so only the white pill
    // reacts to taps. The last padding insets the content inside it.
    Row(
        modifier = modifier
            .padding(horizontal = GLDimens.pageMargin)
            .fillMaxWidth()
            .height(60.dp)
            .clip(RoundedCornerShape(25.dp))
            .background(Color.White)
            .glClick { onClick() }
            .padding(horizontal = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            GLResImage(icon)
            Spacer(modifier = Modifier.width(5.dp))
            Text(text = title, color = colorResource(R.color.gl_black_90), fontSize = 15.sp, fontWeight = FontWeight.W600)
        }
        // The weighted spacer fills the free width, right-aligning the subtitle group however long
        // the title is.
        Spacer(modifier = Modifier.weight(1f))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = subTitle, fontWeight = FontWeight.W600, fontSize = 14.sp, color = colorResource(R.color.gl_black_40))
            GLResImage(R.mipmap.ic_small_arrow_right, color = colorResource(R.color.gl_black_50))
        }
    }
}
