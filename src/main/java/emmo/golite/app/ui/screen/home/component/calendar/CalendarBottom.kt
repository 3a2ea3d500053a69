/*
 * Renders the summary shown under the home calendar for one month. CalendarBottom picks one of the
 * Weight, Water, Caffeine, Workout or Sticker summaries from the tab and sub-tab, and hands it the
 * selected timestamp. Each summary loads the month's records through its record type's
 * getMonthRecordByTime, or builds a small sample list when running in the Compose preview. It then
 * derives its statistics with remember-keyed derivedStateOf values and lays ItemBlock cards out in
 * a FlowRow, two per row. Empty months show '-' titles, except the sticker summary, which shows an
 * empty image instead.
 */
package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.CalendarTabType
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.kg2UnitWithName
import emmo.golite.app.expand.preferWeight
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.expand.withAdd
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLResImage

//<editor-fold desc="Main">

// Chooses the content for the selected tab and passes the value on to it.
@Composable
fun CalendarBottom(
    tabType: CalendarTabType,
    tab1Type: CalendarTab1Type? = null,
    tab2Type: CalendarTab2Type? = null,
    value: Long,
) {
    // tabType chooses between the numeric summaries of tab 1 and the sticker summary of tab 2. The
    // value is handed on unchanged as the selected time of the month to summarise.
    when (tabType) {
        CalendarTabType.Tab1 -> {
            when (tab1Type) {
                CalendarTab1Type.Water -> {
                    Water(value)
                }

                CalendarTab1Type.Caffeine -> {
                    Caffeine(value)
                }

                CalendarTab1Type.Workout -> {
                    Workout(value)
                }

                CalendarTab1Type.Weight -> {
                    Weight(value)
                }

                // With tab 1 selected but no sub-tab given, nothing is drawn at all.
                null -> {}

                else -> {
                    // Any other sub-tab value falls back to the weight summary.
                    Weight(value)
                }
            }
        }

        CalendarTabType.Tab2 -> {
            // tab2Type must be set whenever tabType is Tab2, otherwise the !! throws a
            // NullPointerException.
            Sticker(
                selectedTime = value,
                tab2Type = tab2Type!!,
            )
        }
    }
}
//</editor-fold>

// Lays out the check-in days and the weight statistics of the month,
// two blocks per row. In the preview, two sample records are shown instead.
@Composable
private fun Weight(timestamp: Long) {
    val isInPreview = LocalInspectionMode.current
    // Keyed on the timestamp, so picking another time re-runs the month query. The derived values
    // below are keyed on the resulting list in turn, so they are rebuilt whenever the list
    // changes.
    val weightRecords by remember(timestamp) {
        derivedStateOf {
            // No database is read in the IDE preview. Two sample weight records five days apart
            // are built instead.
            if (isInPreview) {
                mutableListOf(
                    WeightRecord(
                        date = System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000,
                        morningValue = 120.0
                    ), WeightRecord(
                        date = System.currentTimeMillis(),
                        morningValue = 118.0
                    )
                )
            } else {
                WeightRecord.getMonthRecordByTime(timestamp)
            }
        }
    }
    // Each record in the list counts as one check-in day.
    val checkInDays by remember(weightRecords) { derivedStateOf { weightRecords.count() } }
    val minWeight by remember(weightRecords) {
        derivedStateOf {
            // minOf and maxOf throw on an empty list, so an empty month yields 0.0. That value is
            // never shown, because the card prints '-' when there are zero check-in days.
            if (checkInDays == 0) {
                0.0
            } else {
                weightRecords.minOf { it.preferWeight }
            }
        }
    }
    val maxWeight by remember(weightRecords) {
        derivedStateOf {
            if (checkInDays == 0) {
                0.0
            } else {
                weightRecords.maxOf { it.preferWeight }
            }
        }
    }
    val weightChange by remember(weightRecords) {
        derivedStateOf {
            // The change is the preferred weight of the last record minus that of the first, in
            // the list order returned by the query. With fewer than two records there is nothing
            // to compare. Example: first 120, last 118 gives -2.
            if (checkInDays < 2) {
                0.0
            } else {
                weightRecords.last().preferWeight - weightRecords.first().preferWeight
            }
        }
    }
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
            // The change is converted from kilograms to the configured unit and passed through
            // withAdd. It is then followed by the display name of the weight unit from the app
            // config.
            val changeText = if (checkInDays < 2) "-" else {
                "${weightChange.kg2Unit().withAdd()}${AppConfigProvider.appConfig.weightUnit.toDisplayString()}"
            }
            // A gain above zero is shown in orange, and zero or a loss in green. This includes the
            // '-' case, where weightChange stays 0.0.
            ItemBlock(
                changeText,
                stringResource(R.string.weight_change),
                colorResource(if (weightChange > 0) R.color.gl_orange else R.color.gl_green)
            )
        }
        Box(
            modifier = Modifier.weight(1f),
        ) {
            // kg2UnitWithName formats the kilogram value with its unit for display. '-' replaces
            // it when the month has no records.
            val min = if (checkInDays == 0) "-" else kg2UnitWithName(minWeight)
            ItemBlock(
                min,
                stringResource(R.string.min_weight_this_month),
            )
        }
        Box(
            modifier = Modifier.weight(1f),
        ) {
            val max = if (checkInDays == 0) "-" else kg2UnitWithName(maxWeight)
            ItemBlock(
                max,
                stringResource(R.string.max_weight_this_month)
            )
        }
    }
}

/*
 * Monthly water statistics: check-in days, daily average, and the most and
 * least water intake in a single day.
 */
@Composable
private fun Water(timeMillis: Long) {
    val isPreview = LocalInspectionMode.current
    val monthRecord by remember(timeMillis) {
        derivedStateOf {
            // In the preview a single 200 volume sample record is used instead of the month query.
            if (isPreview) {
                mutableListOf(
                    WaterRecord(volume = 200.0)
                )
            } else {
                WaterRecord.getMonthRecordByTime(timeMillis)
            }
        }
    }

    // A day counts once however many records it has, since the ymd keys are collected into a set
    // first.
    val checkedInDays by remember(monthRecord) {
        derivedStateOf {
            monthRecord.map { it.ymd }.toSet().size
        }
    }

    // Records are summed per ymd and the per-day totals are averaged. Example: 200 and 300 on one
    // day plus 250 on another give totals 500 and 250. That is an average of 375, most 500 and
    // least 250. On an empty month average() returns NaN, which the '-' title hides.
    val dailyAverage by remember(monthRecord) {
        derivedStateOf {
            monthRecord.groupBy { it.ymd }.values
                .map { it.sumOf { w -> w.volume } }
                .average()
        }
    }

    val mostInADay by remember(monthRecord) {
        derivedStateOf {
            // max() and min() throw on an empty list, so they run only when at least one day has
            // records.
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

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "D+$checkedInDays",
                content = stringResource(R.string.check_in_days)
            )
        }
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "${dailyAverage.toInt()}ml",
                content = stringResource(R.string.daily_average)
            )
        }
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "${mostInADay.toInt()}ml",
                content = stringResource(R.string.most_in_a_day)
            )
        }
        Box(Modifier.weight(1f)) {
            ItemBlock(
                title = if (checkedInDays == 0) "-" else "${leastInADay.toInt()}ml",
                content = stringResource(R.string.least_in_a_day)
            )
        }
    }
}

// Caffeine summary of the month: lays out four statistics (check-in days, daily average,
// most and least in a day) in a flow row, two per row.
@Composable
private fun Caffeine(time: Long) {
    val inspectionMode = LocalInspectionMode.current

    // The list is kept as a State and read through .value. The values below are keyed on that
    // list, so a new month's list re-creates them.
    val recordList = remember(time) {
        derivedStateOf {
            if (inspectionMode) {
                // In the preview a single 50 volume sample record stands in for the month query.
                mutableListOf(CaffeineRecord(volume = 50.0))
            } else {
                CaffeineRecord.getMonthRecordByTime(time)
            }
        }
    }

    val size = remember(recordList.value) {
        derivedStateOf {
            // Counts distinct ymd values, so several records on one day count as a single check-in
            // day.
            recordList.value.distinctBy { it.ymd }.size
        }
    }

    val avg = remember(recordList.value) {
        derivedStateOf {
            // Sums the volumes per day, then averages the day totals. On an empty month this is
            // NaN, which the '-' title hides.
            recordList.value
                .groupBy { it.ymd }
                .values.map { list -> list.sumOf { it.volume } }
                .average()
        }
    }

    val max = remember(recordList.value) {
        derivedStateOf {
            // The early return keeps max() and min() away from an empty list, on which they would
            // throw.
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
                title = if (size.value == 0) "-" else "D+${size.value}",
                content = stringResource(R.string.check_in_days)
            )
        }

        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (size.value == 0) "-" else "${avg.value.toInt()}mg",
                content = stringResource(R.string.daily_average)
            )
        }

        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (size.value == 0) "-" else "${max.value.toInt()}mg",
                content = stringResource(R.string.most_in_a_day)
            )
        }

        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (size.value == 0) "-" else "${min.value.toInt()}mg",
                content = stringResource(R.string.least_in_a_day)
            )
        }
    }
}

// Workout summary of the month, laid out like Caffeine: check-in days and the daily average,
// most and least workout minutes in a day.
@Composable
private fun Workout(timestamp: Long) {
    val inspectionMode = LocalInspectionMode.current
    val recordList by remember(timestamp) {
        derivedStateOf {
            // In the preview a single 30 duration sample record is used.
            if (inspectionMode) mutableListOf(WorkoutRecord(duration = 30.0))
            else WorkoutRecord.getMonthRecordByTime(timestamp)
        }
    }
    // Minutes per day; several records on one day add up.
    val dailyMinutes by remember(recordList) {
        derivedStateOf { recordList.groupBy { it.ymd }.values.map { list -> list.sumOf { it.duration } } }
    }
    // days is the number of distinct ymd groups, so it is zero only when the month has no records.
    // It guards the average, max and min below, which give NaN or throw on an empty list.
    val days = dailyMinutes.size

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (days == 0) "-" else "D+$days",
                content = stringResource(R.string.check_in_days)
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (days == 0) "-" else "${dailyMinutes.average().toInt()}${stringResource(R.string.minute)}",
                content = stringResource(R.string.daily_average)
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (days == 0) "-" else "${dailyMinutes.max().toInt()}${stringResource(R.string.minute)}",
                content = stringResource(R.string.most_in_a_day)
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            ItemBlock(
                title = if (days == 0) "-" else "${dailyMinutes.min().toInt()}${stringResource(R.string.minute)}",
                content = stringResource(R.string.least_in_a_day)
            )
        }
    }
}

// Sticker block of the calendar bottom section: summarises a month's daily
// records for the selected tab type.
@Composable
fun Sticker(
    selectedTime: Long,
    tab2Type: CalendarTab2Type
) {
    val isPreview = LocalInspectionMode.current

    // Keyed on both time and sub-tab type, so switching the sticker type also re-runs the month
    // query.
    val recordsInMonth = remember(selectedTime, tab2Type) {
        derivedStateOf {
            if (isPreview) {
                listOf(DailyRecord())
            } else {
                DailyRecord.getMonthRecordByTime(selectedTime)
            }
        }
    }

    val recordsInMonthType = remember(recordsInMonth.value, tab2Type) {
        derivedStateOf {
            // Keeps only records whose field for the selected sticker type is non-empty. The count
            // below is therefore the number of records carrying that kind of sticker.
            when (tab2Type) {
                CalendarTab2Type.Mood -> {
                    recordsInMonth.value
                        .filter { it.mood.isNotEmpty() }
                }

                CalendarTab2Type.Sleep -> {
                    recordsInMonth.value
                        .filter { it.sleep.isNotEmpty() }
                }

                CalendarTab2Type.Poop -> {
                    recordsInMonth.value
                        .filter { it.poop.isNotEmpty() }
                }

                CalendarTab2Type.Sport -> {
                    recordsInMonth.value
                        .filter { it.sport.isNotEmpty() }
                }

                CalendarTab2Type.Period -> {
                    recordsInMonth.value
                        .filter { it.period.isNotEmpty() }
                }
            }
        }
    }

    val daysWithRecordCount = remember(recordsInMonthType.value, tab2Type) {
        derivedStateOf { recordsInMonthType.value.size }
    }

    // The count cannot be negative, so the two branches cover every case. The statistics are built
    // only when a record is present, since maxBy throws on an empty map.
    if (daysWithRecordCount.value > 0) {
        // Most frequent status of the month and the records that carry it
        val dailyMoodCount = remember(recordsInMonthType.value, tab2Type) {
            derivedStateOf {
                // Groups the records by their stored status string and keeps the group with the
                // most records. groupBy keeps first-appearance order and maxBy returns the first
                // largest group. On a tie, the status seen first in the list wins: statuses A, B,
                // A, B give A.
                when (tab2Type) {
                    CalendarTab2Type.Mood -> {
                        recordsInMonthType.value
                            .groupBy { it.mood }
                            .maxBy { it.value.size }
                    }

                    CalendarTab2Type.Sleep -> {
                        recordsInMonthType.value
                            .groupBy { it.sleep }
                            .maxBy { it.value.size }
                    }

                    CalendarTab2Type.Poop -> {
                        recordsInMonthType.value
                            .groupBy { it.poop }
                            .maxBy { it.value.size }
                    }

                    CalendarTab2Type.Sport -> {
                        recordsInMonthType.value
                            .groupBy { it.sport }
                            .maxBy { it.value.size }
                    }

                    CalendarTab2Type.Period -> {
                        recordsInMonthType.value
                            .groupBy { it.period }
                            .maxBy { it.value.size }
                    }
                }
            }
        }

        val moodTypeIconV = remember(dailyMoodCount.value, tab2Type) {
            // This is the share of the top status among the filtered records, and integer division
            // truncates it. Example: 3 of 7 records gives 300 / 7 = 42, shown as '42%'.
            derivedStateOf {
                "${dailyMoodCount.value.value.size * 100 / recordsInMonthType.value.size}%"
            }
        }

        val moodTypeResId = remember(dailyMoodCount.value, tab2Type) {
            // Maps the winning key back to the enum entry of the same name to get its image
            // resource. 0 is passed to GLResImage when no entry matches.
            derivedStateOf {
                when (tab2Type) {
                    CalendarTab2Type.Mood -> {
                        MoodType.entries
                            .find { it.name == dailyMoodCount.value.key }
                            ?.res ?: 0
                    }

                    CalendarTab2Type.Sleep -> {
                        SleepType.entries
                            .find { it.name == dailyMoodCount.value.key }
                            ?.res ?: 0
                    }

                    CalendarTab2Type.Poop -> {
                        PoopType.entries
                            .find { it.name == dailyMoodCount.value.key }
                            ?.res ?: 0
                    }

                    CalendarTab2Type.Sport -> {
                        SportType.entries
                            .find { it.name == dailyMoodCount.value.key }
                            ?.res ?: 0
                    }

                    CalendarTab2Type.Period -> {
                        PeriodType.entries
                            .find { it.name == dailyMoodCount.value.key }
                            ?.res ?: 0
                    }
                }
            }
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            maxItemsInEachRow = 2,
        ) {
            Box(Modifier.weight(1f)) {
                // The day count here is never zero, because this branch runs only when records
                // exist.
                ItemBlock(
                    title = "D+${daysWithRecordCount.value}",
                    content = stringResource(R.string.check_in_days)
                )
            }
            Box(Modifier.weight(1f)) {
                ItemBlock(
                    content = stringResource(R.string.most_status)
                ) {
                    // The custom block replaces the card title with the status icon, an 'x' count
                    // of its records and the percentage, aligned along the bottom.
                    Row(verticalAlignment = Alignment.Bottom) {
                        GLResImage(
                            resId = moodTypeResId.value,
                            modifier = Modifier.size(25.dp),
                        )

                        Spacer(Modifier.width(1.dp))

                        Text(
                            text = "x${dailyMoodCount.value.value.size}",
                            modifier = Modifier.align(Alignment.Bottom),
                            color = colorResource(R.color.gl_black_60),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )

                        Spacer(Modifier.width(3.dp))

                        Text(
                            text = moodTypeIconV.value,
                            color = colorResource(R.color.gl_black),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = fontRoundedMedium
                        )
                    }
                }
            }
        }
    } else if (daysWithRecordCount.value == 0) {
        // 没有打卡记录
        Box(
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The empty-state image is 120dp wide and centred across the full width below a 10dp
            // top gap.
            GLResImage(
                resId = R.mipmap.ic_empty,
                modifier = Modifier.width(120.dp),
            )
        }
    }
}

// Finds the title of the sticker whose type name matches the selected entry key,
// or "-" when there are no records or no matching type.
private fun stickerTitle(
    type: CalendarTab2Type,
    records: State<List<DailyRecord>>,
    sticker: State<Map.Entry<String, List<DailyRecord>>>
): String {
    // An empty record list returns '-' before the sticker entry is read.
    if (records.value.isEmpty()) {
        return "-"
    }
    // Looks up the entry of the selected type's enum whose name equals the entry key, and returns
    // its title. No match also yields '-'.
    return when (type) {
        CalendarTab2Type.Mood -> {
            MoodType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Sleep -> {
            SleepType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Poop -> {
            PoopType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Sport -> {
            SportType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Period -> {
            PeriodType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }
    }
}


/**
 * Draws one statistic card: a white, fixed 80dp high box with 20dp rounded corners that fills its
 * cell. It holds a 23sp bold title, or the given block in its place, over a 13sp caption. The
 * default colors are read from resources each time the card is composed.
 */
@Composable
fun ItemBlock(
    title: String = "", content: String,
    titleColor: Color = colorResource(id = R.color.gl_black),
    contentColor: Color = colorResource(id = R.color.gl_black_60),
    block: (@Composable () -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .background(Color.White, RoundedCornerShape(20.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A custom block replaces the default title text when given
            if (block == null) {
                Text(
                    text = title,
                    color = titleColor,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedMedium,
                )
            } else {
                block()
            }
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = content, color = contentColor, fontSize = 13.sp
            )
        }
    }
}

/**
 * Previews the sticker summary for the Sport sub-tab. CalendarTab1Type.Water has no effect here,
 * because the Tab2 branch reads only tab2Type. In preview mode Sticker summarises one default
 * DailyRecord.
 */
@Preview(showBackground = true)
@Composable
fun CalendarBottomPreview() {
    CalendarBottom(CalendarTabType.Tab2, CalendarTab1Type.Water,
        CalendarTab2Type.Sport, System.currentTimeMillis())
}
