package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.kg2UnitWithName
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.colorGLGreen
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.RoundedProgressBar
import emmo.golite.base.extensions.toYmdCN
import kotlin.math.max

@Composable
private fun MilestoneCard(
    record: MilestoneRecord,
    controller: NavController,
    currWeightKg: Double,
) {
    // 起始体重
    val initialWeightKg = record.startWeightKG
    // 当前体重，传入的优先，未传则使用用户初始体重。
    val currentWeight = if (currWeightKg > 0) currWeightKg else F.user.safeUserInitialWeight()
    // 当前体重与起始体重之差
    val baseValueDisplay = (currentWeight - initialWeightKg)
    // 已进行天数：起始至今的整天数 +1
    val duration = run {
        // The elapsed milliseconds are divided by 86,400,000 with integer division, so partial
        // days are dropped. For example, 36 hours after startDate gives dt = 1 and the label shows
        // D+2.
        val dt = ((System.currentTimeMillis() - record.startDate) / (1000 * 60 * 60 * 24)).toInt()
        // A startDate in the future makes dt negative. The coercion clamps it to 0, so the result
        // is always at least 1.
        max(dt.coerceAtLeast(0) + 1, 0)
    }
    // This is the fraction of the way from start to target, clamped to 0..1. For a loss goal
    // (start 80, target 70, current 76) it is 4/10 = 0.4. For a gain goal (start 50, target 60,
    // current 53) it is 0.3. Moving away from the target shows 0, and passing the target shows 1.
    val mileStoneProgress = run {
        val initial = initialWeightKg
        val target = record.targetWeightKG
        val current = currentWeight

        if (target < initial) {
            val total = initial - target
            if (total <= 0.0) 0f else ((initial - current) / total).coerceIn(0.0, 1.0).toFloat()
        } else {
            val total = target - initial
            if (total <= 0.0) 0f else ((current - initial) / total).coerceIn(0.0, 1.0).toFloat()
        }
    }

    // These day thresholds must stay the same as the ones in the scale below, so that icon and
    // scale change together.
    val fireIcon = when {
        duration <= 10 -> R.mipmap.ic_fire_progress_0
        duration <= 20 -> R.mipmap.ic_fire_progress_1
        else -> R.mipmap.ic_fire_progress_2
    }

    // The early icons are scaled up, at 2.1x and then 1.3x. They are drawn at 35dp before scaling.
    val scale = when {
        duration <= 10 -> 2.1f
        duration <= 20 -> 1.3f
        else -> 1f
    }

    // Tapping anywhere on the card opens the milestone screen.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .glScaleClick { controller.navigate(Screen.Milestone.route) }
            .background(Color.White, RoundedCornerShape(25.dp))
            .padding(12.dp)
    ) {
        // The 136dp height matches the minimum height of the right column, so both sides line up.
        Box(
            modifier = Modifier
                .width(110.dp)
                .height(136.dp)
                .background(Color(0xFFFAFAFA), RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center
        ) {
            // 中心仅显示火焰图片
            GLResImage(
                fireIcon,
                modifier = Modifier
                    .size(35.dp)
                    .scale(scale)
                    .align(Alignment.Center)
                    .offset(y = (-12).dp)
            )

            // 底部对齐：天数与说明文字，底部留 12dp
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "D+$duration",
                    color = colorGLBlack,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedBold,
                    lineHeight = 20.sp
                )
                Text(
                    stringResource(R.string.milestone_days_in_progress),
                    color = colorGLBlack40,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 12.sp
                )
                Spacer(Modifier.height(12.dp))
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 136.dp)
                .padding(end = 6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // The current-weight label is hidden when neither the passed value nor the
                // fallback is positive.
                if (currentWeight > 0) {
                    val displayValue = currentWeight.kg2Unit().glDecimalString()
                    val prefixLabel = stringResource(R.string.milestone_current)
                    val unitLabel = AppConfigProvider.appConfig.weightUnit.toDisplayString()
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = colorGLBlack40,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W600,
                                )
                            ) { append("$prefixLabel ") }
                            withStyle(
                                style = SpanStyle(
                                    color = colorGLOrange2,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = fontRoundedBold
                                )
                            ) { append(displayValue) }
                            append(" ")
                            withStyle(
                                style = SpanStyle(
                                    color = colorGLOrange2,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W600
                                )
                            ) { append(unitLabel) }
                        }
                    )
                }

                // Only a gain gets an explicit "+". A difference of zero gets no sign.
                val sign = if (baseValueDisplay > 0) "+" else ""
                // The difference is taken in kg first and then converted to the user's display
                // unit.
                val distValue = baseValueDisplay.kg2Unit().glDecimalString()
                val unitLabel = AppConfigProvider.appConfig.weightUnit.toDisplayString()
                val distText = "$sign$distValue $unitLabel"
                // A gain is shown in orange, a loss in green and no change in grey. This holds
                // whatever the direction of the goal.
                val distColor = if (baseValueDisplay > 0) colorGLOrange2
                else if (baseValueDisplay < 0) colorGLGreen
                else colorGLBlack40
                Text(
                    text = distText,
                    color = distColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedBold,
                    lineHeight = 14.sp,
                )
            }

            Spacer(Modifier.height(8.dp))

            val progressBg = Color(0xFFF0F0F0)
            val progressColor = colorGLOrange2
            RoundedProgressBar(
                percent = mileStoneProgress,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .fillMaxWidth(),
                height = 8.dp,
                backgroundColor = progressBg,
                foregroundColor = progressColor,
                animate = true
            )

            // This weighted spacer pushes the start/target row and the date range to the bottom of
            // the column. It only has room to grow because of the 136dp minimum height.
            Spacer(Modifier.weight(1f))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        stringResource(R.string.milestone_start),
                        color = colorGLBlack40,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600
                    )
                    Text(
                        record.startWeightKG.kg2UnitWithName(),
                        color = colorGLOrange2,
                        fontSize = 20.sp,
                        fontFamily = fontRoundedBold
                    )
                }
                Icon(
                    Icons.Default.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colorGLGrey
                )
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        stringResource(R.string.milestone_target),
                        color = colorGLBlack40,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600
                    )
                    Text(
                        record.targetWeightKG.kg2UnitWithName(),
                        color = colorGLOrange2,
                        fontSize = 20.sp,
                        fontFamily = fontRoundedBold
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // The date range is built from startDate and endDate, both formatted with the same
            // Y-M-D helper.
            Text(
                "${record.startDate.toYmdCN()} - ${record.endDate.toYmdCN()}",
                color = colorGLBlack40,
                fontSize = 11.sp,
                fontWeight = FontWeight.W500
            )
        }
    }
}
