package emmo.golite.app.ui.screen.milestone

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedHeavy
import kotlin.math.abs

/**
 * 数据获取逻辑
 */
private fun fetchMilestonesGrouped(): List<MilestoneListItem> {
    //当前时间戳
    val now = System.currentTimeMillis()
    // A record whose startDate or endDate equals now counts as ongoing, so it is never in the
    // upcoming or completed groups.
    val allData = MilestoneRecord.getAll()

    //进行中阶段
    val ongoing = allData.filter { it.startDate <= now && it.endDate >= now }.sortedBy { it.startDate }

    //即将开始(未来)
    val upcoming = allData.filter { it.startDate > now }.sortedBy { it.startDate }

    //已结束(过去)
    val completed = allData.filter { it.endDate < now }.sortedByDescending { it.endDate }

    // Group order on screen is always ongoing, then upcoming, then completed.
    val result = mutableListOf<MilestoneListItem>()

    //添加阶段头，只有列表不为空时才添加头部
    if (ongoing.isNotEmpty()) result.add(MilestoneListItem(MilestoneState.ONGOING, ongoing))
    if (upcoming.isNotEmpty()) result.add(MilestoneListItem(MilestoneState.UPCOMING, upcoming))
    if (completed.isNotEmpty()) result.add(MilestoneListItem(MilestoneState.COMPLETED, completed))

    return result
}

/**
 * 辅助函数
 */
private fun calculateMilestoneProgress(
    currentWeight: Double?,
    startWeight: Double,
    targetWeight: Double,
    tolerance: Double = 0.1
): Float {
    // 1. 基础校验
    if (currentWeight == null || currentWeight <= 0) return 0f

    // 2. 判定模式
    val isWeightLoss = targetWeight < startWeight
    val isWeightGain = targetWeight > startWeight

    return when {
        // --- 情况 A: 减重目标 ---
        isWeightLoss -> {
            // The floor only keeps the divisor positive. Example: start 80, target 70, current 75
            // gives 5 / 10 = 0.5.
            val totalToLose = (startWeight - targetWeight).coerceAtLeast(0.0001)
            // A weight above the start counts as no progress rather than a negative value.
            val currentlyLost = (startWeight - currentWeight).coerceAtLeast(0.0)
            (currentlyLost / totalToLose).coerceIn(0.0, 1.0).toFloat()
        }

        // --- 情况 B: 增重目标 ---
        isWeightGain -> {
            val totalToGain = (targetWeight - startWeight).coerceAtLeast(0.0001)
            val currentlyGained = (currentWeight - startWeight).coerceAtLeast(0.0)
            (currentlyGained / totalToGain).coerceIn(0.0, 1.0).toFloat()
        }

        // --- 情况 C: 体重维持目标 ---
        else -> {
            // Maintenance is pass or fail, not a ratio. Example: target 60 gives 1 at 60.08 and 0
            // at 60.2.
            val diff = abs(currentWeight - targetWeight)
            if (diff <= tolerance) 1f else 0f
        }
    }
}

/**
 * 体重数字 + 小号单位
 */
@Composable
private fun WeightValueText(
    weightKg: Double,
    valueFontSize: Int = 20,
    unitFontSize: Int = 12,
    color: Color = colorGLOrange2,
) {
    val txt = weightKg.kg2Unit().glDecimalString()
    // The preview config stands in for LocalAppConfig while the composable runs in the preview
    // tool.
    val appConfig = if (LocalInspectionMode.current) {
        // 预览模式：使用Provider提供的预览配置
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }
    val unitConfig = appConfig.weightUnit
    // This when is exhaustive, so a new WeightUnit value will not compile until it gets a label
    // here.
    val unitStr = when (unitConfig) {
        WeightUnit.KG -> stringResource(R.string.kilogram_unit)
        WeightUnit.JIN -> stringResource(R.string.jin_unit)
        WeightUnit.POUND -> stringResource(R.string.pound_unit)
        WeightUnit.STONE -> stringResource(R.string.stone_unit)
    }
    Text(
        text = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = color,
                    fontSize = valueFontSize.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedHeavy,
                )
            ) {
                append(txt)
            }
            append(" ")
            withStyle(
                SpanStyle(
                    color = color,
                    fontSize = unitFontSize.sp,
                    fontWeight = FontWeight.W600,
                )
            ) {
                append(unitStr)
            }
        }
    )
}
