package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.entity.db.CaffeineRecord

// Caffeine summary of the month: lays out four statistics (check-in days, daily average,
// most and least in a day) in a flow row, two per row.
@Composable
private fun Caffeine(time: Long) {
    val inspectionMode = LocalInspectionMode.current

    val recordList = remember(time) {
        derivedStateOf {
            // Previews get one fixed 50 mg record instead of reading the monthly records.
            if (inspectionMode) {
                mutableListOf(CaffeineRecord(volume = 50.0))
            } else {
                CaffeineRecord.getMonthRecordByTime(time)
            }
        }
    }

    // Counts days with at least one record, not records.
    val size = remember(recordList.value) {
        derivedStateOf {
            recordList.value.distinctBy { it.ymd }.size
        }
    }

    // Averages per-day totals, not single records: 50 and 30 mg on one day plus 100 mg on another
    // give totals 80 and 100, so 90. An empty month yields NaN, hidden by the "-" check.
    val avg = remember(recordList.value) {
        derivedStateOf {
            recordList.value
                .groupBy { it.ymd }
                .values.map { list -> list.sumOf { it.volume } }
                .average()
        }
    }

    val max = remember(recordList.value) {
        derivedStateOf {
            // max() throws on an empty list, so a month with no records returns 0.0 first; the
            // tile shows "-" anyway.
            if (size.value == 0) {
                return@derivedStateOf 0.0
            }

            recordList.value
                .groupBy { it.ymd }
                .values.map { list -> list.sumOf { it.volume } }
                .max()
        }
    }

    val min = remember(recordList.value) {
        derivedStateOf {
            // Same guard as max: min() throws when there are no days.
            if (size.value == 0) {
                return@derivedStateOf 0.0
            }

            recordList.value
                .groupBy { it.ymd }
                .values.map { list -> list.sumOf { it.volume } }
                .min()
        }
    }

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                value = if (size.value == 0) "-" else "D+${size.value}",
                label = stringResource(R.string.check_in_days)
            )
        }

        Box(modifier = Modifier.weight(1f)) {
            // toInt() truncates, so 90.6 shows as 90mg.
            ItemBlock(
                value = if (size.value == 0) "-" else "${avg.value.toInt()}mg",
                label = stringResource(R.string.daily_average),
                bgColor = CalendarTab1Type.Caffeine.bgColor
            )
        }

        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                value = if (size.value == 0) "-" else "${max.value.toInt()}mg",
                label = stringResource(R.string.most_in_a_day)
            )
        }

        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                value = if (size.value == 0) "-" else "${min.value.toInt()}mg",
                label = stringResource(R.string.least_in_a_day)
            )
        }
    }
}
