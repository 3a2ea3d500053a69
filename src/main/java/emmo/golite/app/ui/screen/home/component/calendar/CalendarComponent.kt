/*
 * Renders a month calendar as a Compose grid: seven weekday header cells, then one cell per day,
 * padded with days from the neighbouring months so every row is a full week. CalendarComponent
 * orders the header by the configured week start and gets its day list from initCalendarItemList.
 * That function takes the timestamps from buildCalendarDaysByCalendarDynamic and attaches, per
 * day, the month's records for the active tab. Each CalendarItem holds a date, an in-month flag
 * and two untyped record slots whose contents depend on the tab, and the grid casts them back by
 * the same per-tab layout, so builder and renderer must change together.
 */
package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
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
import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.screen.home.component.calendar.item.CalendarBodyItem
import emmo.golite.app.ui.screen.home.component.calendar.item.CalendarCaffeineItem
import emmo.golite.app.ui.screen.home.component.calendar.item.CalendarStickerItem
import emmo.golite.app.ui.screen.home.component.calendar.item.CalendarWaterItem
import emmo.golite.app.ui.screen.home.component.calendar.item.CalendarWeightItem
import emmo.golite.app.ui.screen.home.component.calendar.item.CalendarWorkoutItem
import emmo.golite.app.utils.WeightDiffUtils
import emmo.golite.app.view.GLBackground
import emmo.golite.base.extensions.toYearMonth
import emmo.golite.base.extensions.toYmd

import java.util.Calendar

/**
 * 日历
 */
@Composable
fun CalendarComponent(
    modifier: Modifier = Modifier.fillMaxWidth(),
    yearMonthDate: Long,
    tabType: CalendarTabType,
    tab1Type: CalendarTab1Type? = null,
    tab2Type: CalendarTab2Type? = null,
    horizontalSpacing: Dp = 10.dp,
    verticalSpacing: Dp = 5.dp,
    onItemClick: (date: Long) -> Unit,
) {
    // In the IDE preview this is true, and the grid uses placeholder items instead of running
    // record queries.
    val isInspectionMode = LocalInspectionMode.current
    // Read from global config on every recomposition, so a changed week start alters the remember
    // keys below and rebuilds both the labels and the padded day list.
    val weekStart = AppConfigProvider.appConfig.weekStartType
    val ctx = LocalContext.current
    // Labels are loaded once per week-start value; for a Sunday start, day_7 moves to the front
    // and the rest shift right by one.
    val weekdays = remember(weekStart) {
        if (weekStart == WeekStartType.MONDAY)
            listOf(
                loadStringRes(R.string.day_1, ctx), loadStringRes(R.string.day_2, ctx), loadStringRes(R.string.day_3, ctx),
                loadStringRes(R.string.day_4, ctx), loadStringRes(R.string.day_5, ctx), loadStringRes(R.string.day_6, ctx),
                loadStringRes(R.string.day_7, ctx)
            )
        else
            listOf(
                loadStringRes(R.string.day_7, ctx), loadStringRes(R.string.day_1, ctx), loadStringRes(R.string.day_2, ctx),
                loadStringRes(R.string.day_3, ctx), loadStringRes(R.string.day_4, ctx), loadStringRes(R.string.day_5, ctx),
                loadStringRes(R.string.day_6, ctx)
            )
    }

    // weekStart is read from config and also passed as a key. The padding computed here must
    // use the same start day as the header labels above.
    val dataList = remember(yearMonthDate, weekStart, tabType, tab1Type, tab2Type) {
        // The builder runs synchronously during composition, record queries included, whenever a
        // key changes. tab2Type is a key although the builder never reads it, so switching from
        // Mood to Sleep rebuilds an identical list.
        mutableStateOf(
            if (isInspectionMode) {
                // Seven placeholders fill exactly one grid row; they all have null records, so
                // cells render their empty variants.
                listOf(
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                    CalendarItem(System.currentTimeMillis(), true, null, 0.0),
                )
            } else
                initCalendarItemList(yearMonthDate, weekStart, tabType, tab1Type)
        )
    }

    Column {
        // Seven fixed columns lay items out row-major, so the first seven items form the header
        // row and each later item lands under the weekday that matches its position. heightIn caps
        // the measured grid height at 1300dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = modifier.heightIn(max = 1300.dp),
            verticalArrangement = Arrangement.spacedBy(verticalSpacing),
            horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
        ) {
            //周
            weekdays.forEach {
                // Header cells are plain items in the same grid, which keeps them aligned with the
                // day columns below.
                item {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Labels are fixed at 13sp, semi-bold, in the gl_black_70 colour.
                        Text(
                            text = it,
                            color = colorResource(R.color.gl_black_70),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W600,
                        )
                    }
                }
            }

            //日历
            dataList.value.forEach { calendarItem ->
                item {
                    // Every cell is clickable, padding days from other months included, and
                    // reports that day's local-midnight timestamp.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .glScaleClick { onItemClick(calendarItem.date) },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Days outside the displayed month are skipped here, so they show only an
                        // empty clickable box.
                        if (calendarItem.isShow) {
                            when (tabType) {
                                CalendarTabType.Tab1 -> {
                                    when (tab1Type) {
                                        // For this tab the builder puts the day's WeightRecord in
                                        // record1 and the Double weight difference in record2; a
                                        // day without a record gets a diff of 0.0.
                                        CalendarTab1Type.Weight -> {
                                            val weight =
                                                if (calendarItem.record2 != null) calendarItem.record2 as Double else 0.0
                                            // The first argument is the day's timestamp, followed
                                            // by the record or null and the computed difference.
                                            CalendarWeightItem(
                                                calendarItem.date,
                                                if (calendarItem.record1 != null) calendarItem.record1 as WeightRecord else null,
                                                weight,
                                            )
                                        }

                                        // record1 is the day's summed water volume, which the
                                        // builder always stores as a Double, 0.0 included.
                                        CalendarTab1Type.Water -> {
                                            val volume =
                                                if (calendarItem.record1 != null) calendarItem.record1 as Double else 0.0
                                            CalendarWaterItem(
                                                calendarItem.date,
                                                volume,
                                            )
                                        }

                                        // The Caffeine tab uses the same slot layout as Water,
                                        // with record1 holding a summed volume.
                                        CalendarTab1Type.Caffeine -> {
                                            val volume =
                                                if (calendarItem.record1 != null) calendarItem.record1 as Double else 0.0
                                            CalendarCaffeineItem(
                                                calendarItem.date,
                                                volume,
                                            )
                                        }

                                        // The builder stores a filtered list here, which may be
                                        // empty; the cast to List<WorkoutRecord> is unchecked.
                                        CalendarTab1Type.Workout -> {
                                            val workouts =
                                                if (calendarItem.record1 == null) emptyList()
                                                else calendarItem.record1 as List<WorkoutRecord>
                                            CalendarWorkoutItem(
                                                calendarItem.date,
                                                workouts,
                                            )
                                        }

                                        // Unlike the Weight tab, record2 here holds the day's
                                        // DailyRecord, not a Double.
                                        CalendarTab1Type.BodyImage -> {
                                            CalendarBodyItem(
                                                calendarItem.date,
                                                if (calendarItem.record1 != null) calendarItem.record1 as WeightRecord else null,
                                                if (calendarItem.record2 != null) calendarItem.record2 as DailyRecord else null,
                                            )
                                        }

                                        // With no sub-tab the builder produces no day items, so
                                        // this branch is reached only by preview placeholders.
                                        null -> {}
                                    }
                                }

                                CalendarTabType.Tab2 -> {
                                    // No DailyRecord for the day: the sticker gets resource 0 and
                                    // the sub-tab's colour, falling back to Mood's colour.
                                    if (calendarItem.record1 == null) {
                                        CalendarStickerItem(
                                            calendarItem.date,
                                            0,
                                            tab2Type?.color ?: CalendarTab2Type.Mood.color ,
                                        )
                                    } else {
                                        CalendarStickerItem(
                                            calendarItem.date,
                                            when (tab2Type) {
                                                // The stored string is matched against enum constant
                                                // names. A null or unknown value gives 0, the same
                                                // as a missing record.
                                                CalendarTab2Type.Mood -> MoodType.entries.firstOrNull { it.name == (calendarItem.record1 as DailyRecord).mood }?.res
                                                    ?: 0

                                                CalendarTab2Type.Sleep -> SleepType.entries.firstOrNull { it.name == (calendarItem.record1 as DailyRecord).sleep }?.res
                                                    ?: 0

                                                CalendarTab2Type.Poop -> PoopType.entries.firstOrNull { it.name == (calendarItem.record1 as DailyRecord).poop }?.res
                                                    ?: 0

                                                CalendarTab2Type.Sport -> SportType.entries.firstOrNull { it.name == (calendarItem.record1 as DailyRecord).sport }?.res
                                                    ?: 0

                                                CalendarTab2Type.Period -> PeriodType.entries.firstOrNull { it.name == (calendarItem.record1 as DailyRecord).period }?.res
                                                    ?: 0

                                                null -> 0
                                            },
                                            tab2Type?.color ?: CalendarTab2Type.Mood.color ,
                                        )
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 初始化日期
 */
private fun initCalendarItemList(
    yearMonthDate: Long,
    weekStart: WeekStartType,
    tabType: CalendarTabType,
    tab1Type: CalendarTab1Type?,
): List<CalendarItem> {
    // Timestamps come back at local midnight in grid order; the Monday flag must match the header
    // order chosen in CalendarComponent.
    val tempDateList = buildCalendarDaysByCalendarDynamic(
        yearMonthDate,
        weekStart == WeekStartType.MONDAY
    )

    // For any non-null tab1Type, and for Tab2, exactly one item is appended per timestamp in
    // order, so list positions stay aligned with the weekday columns.
    val tmpDataList = mutableListOf<CalendarItem>()
    when (tabType) {
        CalendarTabType.Tab1 -> {
            when (tab1Type) {
                CalendarTab1Type.Weight -> {
                    val weightRecordList =
                        WeightRecord.getMonthRecordByTime(yearMonthDate)
                    tempDateList.forEach { date ->
                        val isCurrentMonth =
                            date.toYearMonth() == yearMonthDate.toYearMonth()
                        // Only the first record whose ymd matches is used; any later same-day
                        // records are ignored for display and diff.
                        val record = weightRecordList.firstOrNull { it.ymd == date.toYmd() }
                        val weightDiff = if (record == null) 0.0 else {
                            // The diff is taken against the entry just before this one in the
                            // month list. That is the previous weigh-in only if
                            // getMonthRecordByTime returns records in ascending date order.
                            val index = weightRecordList.indexOf(record)
                            if (index > 0) {
                                WeightDiffUtils.getWeightDiff(
                                    record,
                                    weightRecordList[index - 1]
                                )
                            } else {
                                // For the month's first entry, the comparison falls back to the
                                // most recent record before its date. For example, a first
                                // weigh-in on the 3rd is compared with the previous month's last
                                // record.
                                WeightDiffUtils.getWeightDiff(
                                    record,
                                    WeightRecord.getRecentRecordBefore(record.date)
                                )
                            }
                        }
                        tmpDataList.add(CalendarItem(date, isCurrentMonth, record, weightDiff))
                    }
                }

                CalendarTab1Type.Water -> {
                    val waterRecordList =
                        WaterRecord.getMonthRecordByTime(yearMonthDate)
                    tempDateList.forEach { date ->
                        val isCurrentMonth = date.toYearMonth() == yearMonthDate.toYearMonth()
                        // Every same-day entry is added up: entries of 250 and 300 give 550.0, and
                        // a day with none stays at 0.0. The second slot is unused here.
                        var volume = 0.0
                        waterRecordList.forEach { waterRecord ->
                            if (waterRecord.ymd == date.toYmd()) {
                                volume += waterRecord.volume
                            }
                        }
                        tmpDataList.add(CalendarItem(date, isCurrentMonth, volume, 0.0))
                    }
                }

                CalendarTab1Type.Caffeine -> {
                    val caffeineRecordList =
                        CaffeineRecord.getMonthRecordByTime(yearMonthDate)
                    tempDateList.forEach { date ->
                        val isCurrentMonth = date.toYearMonth() == yearMonthDate.toYearMonth()
                        // Same-day caffeine entries are summed the same way, starting from 0.0.
                        var volume = 0.0
                        caffeineRecordList.forEach { caffeineRecord ->
                            if (caffeineRecord.ymd == date.toYmd()) {
                                volume += caffeineRecord.volume
                            }
                        }
                        tmpDataList.add(CalendarItem(date, isCurrentMonth, volume, 0.0))
                    }
                }

                CalendarTab1Type.Workout -> {
                    val workoutRecordList =
                        WorkoutRecord.getMonthRecordByTime(yearMonthDate)
                    tempDateList.forEach { date ->
                        val isCurrentMonth = date.toYearMonth() == yearMonthDate.toYearMonth()
                        // Every workout on the day is kept, in the month list's order, so several
                        // sessions appear together in one cell.
                        val workoutList = workoutRecordList.filter { it.ymd == date.toYmd() }
                        tmpDataList.add(CalendarItem(date, isCurrentMonth, workoutList, 0.0))
                    }
                }

                CalendarTab1Type.BodyImage -> {
                    val weightRecordList =
                        WeightRecord.getMonthRecordByTime(yearMonthDate)
                    val dailyRecordList =
                        DailyRecord.getMonthRecordByTime(yearMonthDate)
                    tempDateList.forEach { date ->
                        val isCurrentMonth = date.toYearMonth() == yearMonthDate.toYearMonth()
                        // Weight and daily records are matched independently, so a cell may have
                        // either, both or neither.
                        val weightRecord =
                            weightRecordList.firstOrNull { it.ymd == date.toYmd() }
                        val dailyRecord =
                            dailyRecordList.firstOrNull { it.ymd == date.toYmd() }
                        tmpDataList.add(
                            CalendarItem(
                                date,
                                isCurrentMonth,
                                weightRecord,
                                dailyRecord
                            )
                        )
                    }
                }

                // No items are added, so the grid shows only the weekday header.
                null -> {}
            }
        }

        CalendarTabType.Tab2 -> {
            val dailyRecordList =
                DailyRecord.getMonthRecordByTime(yearMonthDate)
            tempDateList.forEach { date ->
                val isCurrentMonth = date.toYearMonth() == yearMonthDate.toYearMonth()
                val dailyRecord = dailyRecordList.firstOrNull { it.ymd == date.toYmd() }
                // record2 stays null because the Tab2 renderer reads only record1.
                tmpDataList.add(CalendarItem(date, isCurrentMonth, dailyRecord, null))
            }
        }
    }

    // The result has either no items or exactly one per padded day.
    return tmpDataList
}

/**
 * Builds the day timestamps shown in the month grid, padded with days of the
 * previous and next month so that the grid starts and ends on full weeks.
 */
fun buildCalendarDaysByCalendarDynamic(
    dateMillis: Long,
    startFromMonday: Boolean = true,
): List<Long> {
    // Normalised to 00:00:00.000 on the 1st, in the default time zone, so every generated
    // timestamp is a local midnight.
    val firstDay = Calendar.getInstance().apply {
        timeInMillis = dateMillis
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // getActualMaximum is evaluated on dateMillis's month, giving 28 to 31, and that day becomes
    // the last grid day before padding.
    val lastDay = Calendar.getInstance().apply {
        timeInMillis = dateMillis
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    // days of the previous month before the 1st
    val firstDayOfWeek = firstDay.get(Calendar.DAY_OF_WEEK)
    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. With a Monday start, Monday gives 0, Wednesday
    // (4) gives 2 and Sunday gives 6. With a Sunday start, Wednesday gives 3.
    val leadingDays = if (startFromMonday) {
        if (firstDayOfWeek == Calendar.SUNDAY) 6 else firstDayOfWeek - 2
    } else {
        firstDayOfWeek - 1
    }

    // days of the next month after the last day
    val lastDayOfWeek = lastDay.get(Calendar.DAY_OF_WEEK)
    // With a Monday start, a Sunday last day needs no padding; otherwise 8 minus the weekday, so
    // Saturday (7) adds 1. With a Sunday start, Saturday adds 0 and Wednesday (4) adds 3.
    val trailingDays = if (startFromMonday) {
        if (lastDayOfWeek == Calendar.SUNDAY) 0 else 7 - (lastDayOfWeek - 1)
    } else {
        7 - lastDayOfWeek
    }

    // The cursor steps back by whole calendar days into the previous month, and Calendar handles
    // the month and year rollover.
    val cursor = Calendar.getInstance().apply {
        timeInMillis = firstDay.timeInMillis
        add(Calendar.DAY_OF_MONTH, -leadingDays)
    }
    // For a 30-day month starting on a Wednesday with a Monday start, this is 2 leading + 30 + 3
    // trailing (the 30th is a Thursday) = 35, or five full rows. The total is always a multiple of
    // 7.
    val totalDays = leadingDays + lastDay.get(Calendar.DAY_OF_MONTH) + trailingDays
    val dayList = mutableListOf<Long>()
    for (i in 0 until totalDays) {
        // Calendar.add on DAY_OF_MONTH keeps the local wall-clock time, so each entry stays at
        // midnight even across a daylight-saving change, unlike adding fixed milliseconds.
        dayList.add(cursor.timeInMillis)
        cursor.add(Calendar.DAY_OF_MONTH, 1)
    }
    return dayList
}

/**
 * Preview of the BodyImage sub-tab for the current month.
 */
@Preview
@Composable
fun CalendarComponentPreview() {
    // Under preview, inspection mode swaps in the placeholder row, so the preview needs no stored
    // records or app config data beyond the week start.
    GLBackground(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The empty trailing lambda is the click handler, so taps do nothing in the preview.
        CalendarComponent(
            yearMonthDate = System.currentTimeMillis(),
            tabType = CalendarTabType.Tab1,
            tab1Type = CalendarTab1Type.BodyImage,
        ) { }
    }
}
