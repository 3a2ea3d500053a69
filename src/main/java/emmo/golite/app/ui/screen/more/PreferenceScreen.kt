/*
 * Renders a settings page where the user picks the week start, the decimal places, vibration
 * feedback, the default weight display time and AI deep thinking. Each setting is held in local
 * Compose state, seeded once from the shared app config. When the user changes a setting, one
 * callback runs in a fixed order: it updates the local state, writes the value to the default MMKV
 * instance, sets the matching field on the config object, and republishes that object through
 * AppConfigProvider. The decimal and display-time callbacks also refresh every widget.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.tencent.mmkv.MMKV

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.DefaultWeightDisplayTime
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.L
import emmo.golite.app.utils.WidgetManager
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.SettingSegmentItem
import emmo.golite.app.view.SettingSwitchItem

/**
 * 偏好设置界面
 *
 * 提供应用配置的个性化设置功能，包括：
 * - 周起始设置：一周第一天（周一/周日）
 * - 偏好设置：小数点位数、震动反馈、默认体重展示时间（早晨优先/晚间优先）
 * - AI：深度思考开关
 */
@Composable
fun PreferenceScreen(
    navController: NavHostController? = null,
) {
    // An explicitly passed controller takes precedence over the one provided through composition;
    // the preview relies on this by passing its own.
    val controller = navController ?: LocalNavController.current
    // The same config instance is mutated in place by every callback below and then handed to
    // AppConfigProvider.updateAppConfig, so all settings changes go through this one object.
    val config = LocalAppConfig.current
    // In preview mode every state below starts from a fixed default instead of reading the config.
    val inspectionMode = LocalInspectionMode.current

    // 初始化状态，预览模式下使用默认值
    // 周起始类型，按枚举初始化为索引
    var weekStartType by remember {
        // The remember block has no keys, so the index is read from the config only on first
        // composition; a later change to config.weekStartType made elsewhere does not reach this
        // state while the screen stays composed.
        mutableStateOf(
            if (inspectionMode.not()) {
                // The index must follow the tab order below: MONDAY is tab 0 and SUNDAY is tab 1.
                // The when has no else branch, so adding an enum constant breaks compilation until
                // it is mapped here.
                when (config.weekStartType) {
                    WeekStartType.MONDAY -> 0
                    WeekStartType.SUNDAY -> 1
                }
            } else 0
        )
    }
    // Despite its name, this holds the decimal-place tab index: DecimalType.ONE maps to 0 (".0")
    // and TWO maps to 1 (".00").
    var weight by remember {
        mutableStateOf(
            if (inspectionMode.not()) {
                when (config.decimalType) {
                    DecimalType.ONE -> 0
                    DecimalType.TWO -> 1
                }
            } else 0
        )
    }
    // 震动反馈开关
    var isOpenTouchFeedback by remember { mutableStateOf(if (inspectionMode) false else config.isVibrate) }
    // 默认体重展示时间（早晨优先/晚间优先）
    var defaultWeightDisplayTime by remember {
        mutableStateOf(
            if (inspectionMode.not()) {
                // MORNING maps to tab 0 (morning priority) and EVENING maps to tab 1 (evening
                // priority).
                when (config.defaultWeightDisplayTime) {
                    DefaultWeightDisplayTime.MORNING -> 0
                    DefaultWeightDisplayTime.EVENING -> 1
                }
            } else {
                0
            }
        )
    }

    // AI 深度思考开关
    var aiDeepThinking by remember {
        // In preview the switch starts off; otherwise it starts from the stored config flag.
        mutableStateOf(if (inspectionMode.not()) config.isAiDeepThinking else false)
    }

    // The outer column applies status-bar and navigation-bar insets so the title bar and content
    // stay clear of the system bars.
    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // 顶部标题栏
            GLTitleBar(
                title = stringResource(R.string.preference_settings),
                onBack = {
                    controller.popBackStack()
                },
            )

            // Every section shares the horizontal page margin from GLDimens.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = GLDimens.pageMargin, end = GLDimens.pageMargin),
            ) {
                // 周起始区块
                Spacer(modifier = Modifier.height(15.dp))
                // 标题
                SectionTitle(title = stringResource(R.string.week_start))
                // 内容
                SectionColumn {
                    // In onTabSelected, only index 1 selects SUNDAY and any other index falls back
                    // to MONDAY. For example, tapping the second tab stores
                    // WeekStartType.SUNDAY.value under "week_start_type" and then publishes the
                    // updated config.
                    SettingSegmentItem(
                        title = stringResource(R.string.week_start),
                        tabs = listOf(
                            stringResource(R.string.monday),
                            stringResource(R.string.sunday)
                        ),
                        selectedIndex = weekStartType,
                        onTabSelected = {
                            weekStartType = it
                            val type = if (it == 1) {
                                WeekStartType.SUNDAY
                            } else WeekStartType.MONDAY

                            MMKV.defaultMMKV().encode("week_start_type", type.value)
                            config.weekStartType = type
                            AppConfigProvider.updateAppConfig(config)
                        }
                    )
                }

                // 偏好设置区块
                Spacer(modifier = Modifier.height(25.dp))
                // 标题
                SectionTitle(title = stringResource(R.string.preferences))
                // 内容
                SectionColumn(modifier = Modifier) {
                    // The decimal choice is persisted as DecimalType.value under "decimal_type".
                    // Unlike the week-start setting, it then calls WidgetManager.updateAllWidgets
                    // with F.app, so widgets are redrawn right after the config is published.
                    SettingSegmentItem(
                        title = stringResource(R.string.default_decimal_point),
                        tabs = listOf(".0", ".00"),
                        selectedIndex = weight,
                        onTabSelected = {
                            weight = it
                            val type = if (it == 1) {
                                DecimalType.TWO
                            } else DecimalType.ONE

                            MMKV.defaultMMKV().encode("decimal_type", type.value)
                            config.decimalType = type
                            AppConfigProvider.updateAppConfig(config)
                            WidgetManager.updateAllWidgets(F.app)
                        }
                    )

                    // 震动反馈开关设置项
                    SettingSwitchItem(
                        title = stringResource(R.string.vibration_feedback),
                        checked = isOpenTouchFeedback,
                        onCheckChanged = {
                            L.d("vibration_feedback: $it")
                            isOpenTouchFeedback = it
                            MMKV.defaultMMKV().putBoolean("is_open_touch_feedback", isOpenTouchFeedback)
                            config.isVibrate = isOpenTouchFeedback
                            AppConfigProvider.updateAppConfig(config)
                        }
                    )

                    // Index 1 stores EVENING and any other index stores MORNING, as an Int under
                    // "default_weight_display_time". As with the decimal setting, all widgets are
                    // refreshed after the config update.
                    SettingSegmentItem(
                        title = stringResource(R.string.default_weight),
                        tabs = listOf(stringResource(R.string.morning_priority), stringResource(R.string.evening_priority)),
                        selectedIndex = defaultWeightDisplayTime,
                        onTabSelected = { index ->
                            defaultWeightDisplayTime = index
                            val type = if (index == 1) {
                                DefaultWeightDisplayTime.EVENING
                            } else {
                                DefaultWeightDisplayTime.MORNING
                            }
                            MMKV.defaultMMKV().putInt("default_weight_display_time", type.value)
                            // 更新AppConfig
                            config.defaultWeightDisplayTime = type
                            AppConfigProvider.updateAppConfig(config)
                            // 立即刷新所有widget显示
                            WidgetManager.updateAllWidgets(F.app)
                        }
                    )
                }

                // AI 区块
                Spacer(modifier = Modifier.height(25.dp))
                // 标题
                SectionTitle(title = stringResource(R.string.ai))
                // 内容
                SectionColumn(modifier = Modifier) {
                    // The AI deep-thinking switch follows the same order as the vibration switch:
                    // state, then MMKV key "ai_deep_thinking", then config and publish. It does
                    // not refresh widgets.
                    SettingSwitchItem(
                        title = stringResource(R.string.ai_deep_thinking),
                        checked = aiDeepThinking,
                        onCheckChanged = {
                            L.d("ai_deep_thinking: $it")
                            aiDeepThinking = it
                            MMKV.defaultMMKV().putBoolean("ai_deep_thinking", aiDeepThinking)
                            config.isAiDeepThinking = aiDeepThinking
                            AppConfigProvider.updateAppConfig(config)
                        }
                    )
                }

                // 添加说明文字
                Spacer(modifier = Modifier.height(8.dp))
                // Explanatory text sits below the AI section, outside the SectionColumn, indented
                // 15dp on each side.
                Text(
                    text = stringResource(R.string.ai_deep_thinking_desc),
                    color = colorResource(R.color.gl_black_40),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    modifier = Modifier.padding(start = 15.dp, end = 15.dp)
                )
            }
        }
    }
}

/**
 * The preview runs in inspection mode, so every setting shows its default index or off state and
 * nothing is read from the config.
 */
@Preview(showBackground = false)
@Composable
fun PreferenceScreenPreview() {
    // A locally remembered controller is passed in so that the screen does not depend on
    // LocalNavController in preview.
    val navController: NavHostController = rememberNavController()
    PreferenceScreen(navController)
}
