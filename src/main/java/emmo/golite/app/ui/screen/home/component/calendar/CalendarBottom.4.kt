package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLResImage

// Sticker block of the calendar bottom section: summarises a month's daily
// records for the selected tab type.
@Composable
fun Sticker(
    selectedTime: Long,
    tab2Type: CalendarTab2Type
) {
    val isPreview = LocalInspectionMode.current

    // Keyed on the selected time and tab so the month's records are reloaded when either changes;
    // in the inspection preview a single default record stands in for the month's records.
    val recordsInMonth = remember(selectedTime, tab2Type) {
        derivedStateOf {
            if (isPreview) {
                listOf(DailyRecord())
            } else {
                DailyRecord.getMonthRecordByTime(selectedTime)
            }
        }
    }

    // Keeps only the days whose field for the selected tab is non-empty, so the day count and the
    // status share below cover only those days.
    val recordsInMonthType = remember(recordsInMonth.value, tab2Type) {
        derivedStateOf {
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

    // The number of days that have a record of this tab's type, shown as "D+n".
    val daysWithRecordCount = remember(recordsInMonthType.value, tab2Type) {
        derivedStateOf { recordsInMonthType.value.size }
    }

    // maxBy throws on an empty collection and the percentage below divides by the record count, so
    // both are only computed inside this count > 0 branch.
    if (daysWithRecordCount.value > 0) {
        // Most frequent status of the month and the records that carry it
        val dailyMoodCount = remember(recordsInMonthType.value, tab2Type) {
            derivedStateOf {
                // groupBy keeps keys in first-seen order and maxBy returns the first largest
                // group, so on a tie the status that appears earliest in the month's list wins.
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

        // Integer division truncates the share rather than rounding, e.g. 2 of 3 days gives "66%",
        // and 3 of 3 gives "100%".
        val moodTypeIconV = remember(dailyMoodCount.value, tab2Type) {
            derivedStateOf {
                "${dailyMoodCount.value.value.size * 100 / recordsInMonthType.value.size}%"
            }
        }

        // The grouped key is matched against enum names; a stored value with no matching entry
        // falls back to resource id 0.
        val moodTypeResId = remember(dailyMoodCount.value, tab2Type) {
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

        // At most two blocks per row, each weighted 1f, so the day count and the status block
        // share the width equally.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            maxItemsInEachRow = 2,
        ) {
            Box(Modifier.weight(1f)) {
                ItemBlock(
                    topText = "D+${daysWithRecordCount.value}",
                    bottomText = stringResource(R.string.check_in_days)
                )
            }
            Box(Modifier.weight(1f)) {
                ItemBlock(
                    bottomText = stringResource(R.string.most_status)
                ) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        GLResImage(
                            resId = moodTypeResId.value,
                            modifier = Modifier.size(25.dp),
                        )

                        Spacer(Modifier.width(1.dp))

                        // How many days carry the most frequent status.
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
            GLResImage(
                resId = R.mipmap.ic_empty,
                modifier = Modifier.width(120.dp),
            )
        }
    }
}
