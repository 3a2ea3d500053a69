package emmo.golite.app.ui.screen.milestone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.preferWeight
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.RoundedCircularProgressIndicator
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import java.util.concurrent.TimeUnit

// Card that lists one milestone with its date range, start and target weights, and progress.
@Composable
fun MilestoneListItemCard(
    record: MilestoneRecord,
    state: MilestoneState,
    currentWeight: Double? = if (state == MilestoneState.COMPLETED) {
        // Only completed milestones look up a weight by default: the most recent record from
        // `getRecentRecord` at the day end of `endDate`. Other states get null, which hides both
        // the stage weight and the progress ring.
        WeightRecord.getRecentRecord(DateUtils.getDayEndByTime(record.endDate))?.preferWeight
    } else null,
) {
    // The day count is inclusive and `toDays` drops partial days before the +1. For example, the
    // same day gives 0 ms and 1 day, and 36 hours apart gives 1 + 1 = 2 days.
    val days = TimeUnit.MILLISECONDS.toDays(record.endDate - record.startDate).toInt() + 1
    val dateRange = "${record.startDate.toYmdCN()} - ${record.endDate.toYmdCN()} (${stringResource(R.string.milestone_date_days_format, days)})"

    // A zero or negative weight counts as missing, so no progress is computed for it. This guard
    // matches the one that shows the stage weight.
    val progress = if (currentWeight != null && currentWeight > 0.0) {
        calculateMilestoneProgress(currentWeight, record.startWeightKG, record.targetWeightKG)
    } else null

    Box(
        Modifier
            .fillMaxWidth()
    ) {
        Column(Modifier.padding(20.dp)) {
            // Date Range Header
            Text(
                text = dateRange,
                color = colorGLBlack,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = fontRoundedMedium,
            )

            Spacer(Modifier.height(12.dp))

            // Main Content Row
            Row{
                // Left side: Weight details
                Column(Modifier.weight(1f)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text(
                                text = stringResource(R.string.milestone_start),
                                color = colorGLBlack40,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                            )
                            WeightValueText(record.startWeightKG, valueSize = 20, unitSize = 12)
                        }
                        Spacer(Modifier.width(10.dp))
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = "Checked",
                            modifier = Modifier.size(20.dp),
                            tint = colorGLGrey
                        )
                        Spacer(Modifier.width(12.dp))
                        Column{
                            Text(
                                text = stringResource(R.string.milestone_target),
                                color = colorGLBlack40,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                            )
                            WeightValueText(record.targetWeightKG, valueSize = 20, unitSize = 12)
                        }
                    }

                    // This must keep the same condition as `progress`, so the stage weight and the
                    // ring appear from the same input.
                    if (currentWeight != null && currentWeight > 0.0) {
                        Spacer(Modifier.height(12.dp))
                        // `currentWeight` is in kg and is converted before formatting. The unit
                        // label below comes from the app config's `weightUnit`.
                        val stageValue = glDecimalString(kg2Unit(currentWeight))
                        val stageLabel = stringResource(R.string.milestone_stage_weight)
                        // In previews `AppConfigProvider.previewAppConfig` is used instead of
                        // `LocalAppConfig`.
                        val appConfig = if (LocalInspectionMode.current) AppConfigProvider.previewAppConfig else LocalAppConfig.current
                        // This `when` covers every `WeightUnit`, so adding a unit needs a label
                        // branch here.
                        val unitLabel = when (appConfig.weightUnit) {
                            WeightUnit.JIN -> stringResource(R.string.jin_unit)
                            WeightUnit.KG -> stringResource(R.string.kilogram_unit)
                            WeightUnit.POUND -> stringResource(R.string.pound_unit)
                            WeightUnit.STONE -> stringResource(R.string.stone_unit)
                        }

                        Row(verticalAlignment =  Alignment.CenterVertically) {
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(SpanStyle(color = colorGLBlack40, fontSize = 14.sp, fontWeight = FontWeight.W600)) {
                                        append("$stageLabel ")
                                    }
                                    withStyle(SpanStyle(color = colorGLOrange2, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = fontRoundedBold)) {
                                        append(stageValue)
                                    }
                                    append(" ")
                                    withStyle(SpanStyle(color = colorGLOrange2, fontSize = 12.sp, fontWeight = FontWeight.Medium)) {
                                        append(unitLabel)
                                    }
                                }
                            )

                            // The difference is taken from the start weight in kg and keeps its
                            // sign. For example, 68.5 − 70.0 = −1.5. An exact 0.0 hides the diff
                            // text.
                            val weightDiff = currentWeight - record.startWeightKG
                            if (weightDiff != 0.0) {
                                Spacer(Modifier.width(8.dp))
                                WeightDiffText(weightDiff)
                            }
                        }
                    }
                }

                // Right side: Progress Circle
                if (state == MilestoneState.COMPLETED && progress != null) {
                    Box(
                        modifier = Modifier.size(80.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // At or past the target (progress ≥ 1), the fire image replaces the ring
                        // and percentage. This means the ring branch only ever sees values below
                        // 1.
                        if (progress >= 1.0f) {
                            // Fire icon once the target is reached
                            GLResImage(
                                resId = R.mipmap.ic_fire_progress_2,
                                modifier = Modifier.size(44.dp)
                            )
                        } else {
                            RoundedCircularProgressIndicator(
                                progress = progress,
                                modifier = Modifier.size(80.dp),
                                trackColor = Color(0xFFF0F0F0),
                                color = colorGLOrange2,
                                strokeWidth = 6.dp
                            )
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // The percentage is truncated rather than rounded, so 0.987 shows
                                // "98%" and the ring never reads 100%.
                                Text(
                                    text = "${(progress * 100).toInt()}%",
                                    color = colorGLBlack,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 14.sp
                                )
                                Text(
                                    text = stringResource(R.string.milestone_progress),
                                    color = colorGLBlack40,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W500,
                                    lineHeight = 12.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
