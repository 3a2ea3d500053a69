package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.kg2UnitWithName
import emmo.golite.app.expand.preferWeight
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.expand.withAdd

// Lays out the check-in days and the weight statistics of the month,
// two blocks per row. In the preview, two sample records are shown instead.
@Composable
private fun Weight(timestamp: Long) {
    val isInPreview = LocalInspectionMode.current
    val weightRecords by remember(timestamp) {
        derivedStateOf {
            if (isInPreview) {
                // These two samples are five days apart, so the preview has two check-in days and
                // a change of -2.0.
                mutableListOf(
                    WeightRecord(
                        recordTime = System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000,
                        weight = 120.0
                    ), WeightRecord(
                        recordTime = System.currentTimeMillis(),
                        weight = 118.0
                    )
                )
            } else {
                WeightRecord.getMonthRecordByTime(timestamp)
            }
        }
    }
    val checkInDays by remember(weightRecords) { derivedStateOf { weightRecords.count() } }
    val minWeight by remember(weightRecords) {
        derivedStateOf {
            // minOf would throw NoSuchElementException on an empty list, so zero records give 0.0,
            // which the block then shows as "-".
            if (checkInDays == 0) {
                0.0
            } else {
                weightRecords.minOf { it.preferWeight }
            }
        }
    }
    val maxWeight by remember(weightRecords) {
        derivedStateOf {
            // maxOf would throw NoSuchElementException on an empty list, so zero records give 0.0,
            // which the block then shows as "-".
            if (checkInDays == 0) {
                0.0
            } else {
                weightRecords.maxOf { it.preferWeight }
            }
        }
    }
    val weightChange by remember(weightRecords) {
        derivedStateOf {
            // One record has nothing to compare against, so the change stays 0.0 and is shown as
            // "-".
            if (checkInDays < 2) {
                0.0
            } else {
                // This takes the last entry minus the first in list order, so it relies on that
                // order. In the preview, 118.0 - 120.0 = -2.0.
                weightRecords.last().preferWeight - weightRecords.first().preferWeight
            }
        }
    }
    // Two items per row, each with weight(1f), make two equal-width columns.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box(
            modifier = Modifier.weight(1f),
        ) {
            ItemBlock(
                if (checkInDays == 0) "-" else "D+${checkInDays}",
                stringResource(R.string.check_in_days)
            )
        }
        Box(
            modifier = Modifier.weight(1f),
        ) {
            val changeText = if (checkInDays < 2) "-" else {
                "${kg2Unit(weightChange).withAdd()}${AppConfigProvider.appConfig.weightUnit.toDisplayString()}"
            }
            // Only a positive change is orange; zero or a loss is green.
            ItemBlock(
                changeText,
                stringResource(R.string.weight_change),
                colorResource(if (weightChange > 0) R.color.gl_orange else R.color.gl_green)
            )
        }
        Box(
            modifier = Modifier.weight(1f),
        ) {
            val min = if (checkInDays == 0) "-" else minWeight.kg2UnitWithName()
            ItemBlock(
                min,
                stringResource(R.string.min_weight_this_month),
            )
        }
        Box(
            modifier = Modifier.weight(1f),
        ) {
            val max = if (checkInDays == 0) "-" else maxWeight.kg2UnitWithName()
            ItemBlock(
                max,
                stringResource(R.string.max_weight_this_month)
            )
        }
    }
}
