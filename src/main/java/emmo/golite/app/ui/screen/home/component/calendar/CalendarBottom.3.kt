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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.entity.db.WaterRecord

/*
 * Monthly water statistics: check-in days, daily average, and the most and
 * least water intake in a single day.
 */
@Composable
private fun Water(timeMillis: Long) {
    val isPreview = LocalInspectionMode.current
    val monthRecord by remember(timeMillis) {
        derivedStateOf {
            // In inspection mode (layout preview), one fixed 200 ml record is used instead of
            // calling getMonthRecordByTime.
            if (isPreview) {
                mutableListOf(
                    WaterRecord(volume = 200.0)
                )
            } else {
                WaterRecord.getMonthRecordByTime(timeMillis)
            }
        }
    }

    // Counts distinct ymd values, so several records on one day count as one check-in day.
    val checkedInDays by remember(monthRecord) {
        derivedStateOf {
            monthRecord.map { it.ymd }.toSet().size
        }
    }

    // Averages daily totals, not single records. Example: 200 and 300 ml on one day plus 500 ml on
    // another gives totals 500 and 500, so the average is 500, not 333. With no records this is
    // NaN, but the titles then show "-".
    val dailyAverage by remember(monthRecord) {
        derivedStateOf {
            monthRecord.groupBy { it.ymd }.values
                .map { it.sumOf { w -> w.volume } }
                .average()
        }
    }

    val mostInADay by remember(monthRecord) {
        derivedStateOf {
            // max() and min() throw on an empty list, so the empty month falls back to 0.0.
            if (checkedInDays != 0) {
                monthRecord.groupBy { it.ymd }.values
                    .map { it.sumOf { w -> w.volume } }
                    .max()
            } else 0.0
        }
    }

    val leastInADay by remember(monthRecord) {
        derivedStateOf {
            if (checkedInDays != 0) {
                monthRecord.groupBy { it.ymd }.values
                    .map { it.sumOf { w -> w.volume } }
                    .min()
            } else 0.0
        }
    }

    // Two equal-weight boxes per row form a 2x2 grid.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "D+$checkedInDays",
                subTitle = stringResource(R.string.check_in_days)
            )
        }
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "${dailyAverage.toInt()}ml",
                subTitle = stringResource(R.string.daily_average),
                dotColor = CalendarTab1Type.Water.bgColor
            )
        }
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "${mostInADay.toInt()}ml",
                subTitle = stringResource(R.string.most_in_a_day)
            )
        }
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "${leastInADay.toInt()}ml",
                subTitle = stringResource(R.string.least_in_a_day)
            )
        }
    }
}
