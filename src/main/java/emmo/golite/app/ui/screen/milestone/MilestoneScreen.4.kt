package emmo.golite.app.ui.screen.milestone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.RoundedProgressBar
import emmo.golite.base.extensions.toYmdCN
import java.util.concurrent.TimeUnit
import kotlin.math.max

// 进行中的里程碑卡片：天数、体重数据与进度条
@Composable
fun MilestoneOngoingItem(
    record: MilestoneRecord,
    currentWeight: Double? = WeightRecord.newestRecord.let { newest ->
        if (newest != null) getPreferWeight(newest) else F.user.safeUserInitialWeight()
    },
) {
    // Read once per composition, so the day counter only advances when this card recomposes.
    val currentTime = System.currentTimeMillis()
    // Day count starts at D+1 on the start day, and toDays truncates, so 36 hours after startDate
    // gives 1 + 1 = D+2. A startDate a full day or more ahead goes negative, e.g. -3 + 1 = -2, and
    // max clamps it to 0. A startDate less than a day ahead truncates to 0 and still shows D+1.
    val durationDays = max(
        TimeUnit.MILLISECONDS.toDays(currentTime - record.startDate).toInt() + 1,
        0
    )

    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // 左侧：宽110dp，最小高度136dp
            Box(
                modifier = Modifier
                    .width(110.dp)
                    .fillMaxWidth()
                    .heightIn(min = 136.dp)
                    .background(color = Color(0xFFFAFAFA), RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Day bands: 0 to 10 uses the first icon, 11 to 20 the second, 21 and up the
                // third.
                val iconRes = when {
                    durationDays <= 10 -> R.mipmap.ic_fire_progress_0
                    durationDays <= 20 -> R.mipmap.ic_fire_progress_1
                    else -> R.mipmap.ic_fire_progress_2
                }
                // Uses the same bands as iconRes, so both whens must change together. Scale does
                // not change layout size, so at 2.1 the icon draws about 73.5dp wide inside its
                // 35dp slot.
                val iconScale = when {
                    durationDays <= 10 -> 2.1f
                    durationDays <= 20 -> 1.3f
                    else -> 1.0f
                }
                // 图标居中显示，按天数缩放，位置上移12dp
                GLResImage(
                    res = iconRes,
                    modifier = Modifier
                        .size(35.dp)
                        .scale(iconScale)
                        .align(Alignment.Center)
                        .offset(y = (-12).dp)
                )

                // 底部文字
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "D+$durationDays",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = fontRoundedBold,
                        lineHeight = 20.sp,
                        color = colorGLBlack,
                    )
                    Text(
                        text = stringResource(R.string.milestone_days_in_progress),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = colorGLBlack40,
                        lineHeight = 12.sp
                    )
                    // Lifts the day text 12dp off the bottom of the rounded box.
                    Spacer(Modifier.height(12.dp))
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // 右侧：占满剩余宽度，最小高度136dp
            Column(modifier = Modifier
                .weight(1f)
                .heightIn(min = 136.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // 当前体重
                    if (currentWeight != null && currentWeight > 0) {
                        // currentWeight is in kg, the same unit as startWeightKG. It is converted
                        // to the configured unit only for display.
                        val displayWeight = glDecimalString(kg2Unit(currentWeight))
                        val currentText = stringResource(R.string.milestone_current)
                        // Previews read a fixed config instead of LocalAppConfig.
                        val appConfig = if (LocalInspectionMode.current) {
                            AppConfigProvider.previewAppConfig
                        } else {
                            LocalAppConfig.current
                        }
                        // This when has no else, so a new WeightUnit needs its own branch here.
                        val unitText = when (appConfig.weightUnit) {
                            WeightUnit.POUND -> stringResource(R.string.pound_unit)
                            WeightUnit.KG -> stringResource(R.string.kilogram_unit)
                            WeightUnit.JIN -> stringResource(R.string.jin_unit)
                            WeightUnit.STONE -> stringResource(R.string.stone_unit)
                        }
                        Text(text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = colorGLBlack40,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W600
                                )
                            ) {
                                // The trailing space separates the label from the number. The
                                // space appended below separates the number from the unit.
                                append("$currentText ")
                            }
                            withStyle(
                                SpanStyle(
                                    color = colorGLOrange2,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = fontRoundedBold
                                )
                            ) {
                                append(displayWeight)
                            }
                            append(" ")
                            withStyle(
                                SpanStyle(
                                    color = colorGLOrange2,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W600
                                )
                            ) {
                                append(unitText)
                            }
                        })
                    } else {
                        Text(
                            text = "--",
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            color = colorGLOrange2,
                            fontFamily = fontRoundedBold
                        )
                    }
                    // 显示当前体重相对于起始体重的变化
                    val weightChange =
                        if (currentWeight != null && currentWeight > 0) currentWeight - record.startWeightKG else null
                    weightChange?.let {
                        WeightDiffText(weightChange)
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // 进度条显示距离初始目标的进度（随当前体重向目标靠近进度条上涨）
                val progress = calculateMilestoneProgress(
                    currentWeight,
                    record.startWeightKG,
                    record.targetWeightKG
                )
                RoundedProgressBar(
                    progress = progress,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .fillMaxWidth(),
                    height = 8.dp,
                    animated = true,
                    progressColor = colorGLOrange2,
                    trackColor = Color(0xFFF0F0F0)
                )

                // Takes up any height beyond the content when the column grows past its 136dp
                // minimum. This keeps the start and target row and the date span pinned to the
                // bottom.
                Spacer(Modifier.weight(weight = 1f))
                // 起始体重 → 目标体重
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // 起始体重
                        Text(
                            text = stringResource(R.string.milestone_initial),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            color = colorGLBlack40
                        )
                        WeightValueText(record.startWeightKG, 20, 12)
                    }
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "Checked",
                        modifier = Modifier.size(20.dp),
                        tint = colorGLGrey
                    )
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            text = stringResource(R.string.milestone_target),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            color = colorGLBlack40
                        )

                        WeightValueText(
                            record.targetWeightKG,
                            20,
                            12
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                // 底部文字显示日期跨度
                Text(
                    text = record.startDate.toYmdCN() + " - " + record.endDate.toYmdCN(),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W500,
                    color = colorGLBlack40,
                )
            }
        }
    }
}
