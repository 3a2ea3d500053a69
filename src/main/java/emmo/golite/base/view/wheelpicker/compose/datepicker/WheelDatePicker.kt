/*
 * Draws a Compose date picker with three side-by-side wheels for year, month and day. Each wheel
 * maps its index back to a value list derived from selectedDate. When a wheel settles on an item,
 * the picker builds a new Date from selectedDate with only that field replaced and reports its
 * day, month, year and date value through onDateChange. The picker stores no selection of its own,
 * so the other wheels and the day list follow a change only when the caller passes the reported
 * date back in as selectedDate. A gradient layer and SelectorView are stacked over the wheels
 * inside the same Box.
 */
package emmo.golite.base.view.wheelpicker.compose.datepicker

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.base.view.wheelpicker.compose.component.SelectorView
import emmo.golite.base.view.wheelpicker.model.Date
import emmo.golite.base.view.wheelpicker.ui.theme.colorDarkTextPrimary
import emmo.golite.base.view.wheelpicker.ui.theme.colorLightTextPrimary
import emmo.golite.base.view.wheelpicker.ui.theme.darkPallet
import emmo.golite.base.view.wheelpicker.ui.theme.lightPallet
import emmo.golite.base.view.wheelpicker.ui.theme.wheelTextSize
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import emmo.golite.base.view.wheelpicker.utils.daysOfDate
import emmo.golite.base.view.wheelpicker.utils.monthsOfDate
import emmo.golite.base.view.wheelpicker.utils.withDay
import emmo.golite.base.view.wheelpicker.utils.withMonth
import emmo.golite.base.view.wheelpicker.utils.withYear
import emmo.golite.base.view.wheelview.WheelView
import emmo.golite.base.view.wheelview.SelectorOptions
import java.text.DateFormatSymbols
import kotlin.math.max

@Composable
fun WheelDatePicker(
    visibleCount: Int = 4,
    yearRange: IntRange = 1970..2100,
    selectedDate: Date = Date(DateUtils.todayTime),
    looped: Boolean = true,
    isDark: Boolean = false,
    onDateChange: (day: Int, month: Int, year: Int, date: Long) -> Unit = { _, _, _, _ -> }
) {

    val scope = rememberCoroutineScope()
    // Reads the system-wide configuration rather than a context's, so an app-level locale does not
    // affect it; for "zh" each label gets a suffix character and months are shown as numbers
    // instead of names.
    val isChinese = Resources.getSystem().configuration.locale.language == "zh"

    // Both lists are derived from selectedDate on every recomposition, so their contents can
    // change with the selected year and month; the month wheel uses the values as zero-based,
    // adding 1 for the numeric label and indexing DateFormatSymbols().months otherwise.
    val months = selectedDate.monthsOfDate()
    val days = selectedDate.daysOfDate()
    val years = yearRange.toList()
    // Row height grows with the text size, e.g. a text size of 20 gives a 31.dp row; every wheel
    // shares this width and height.
    val itemHeight = (wheelTextSize + 11).dp
    val itemSize = DpSize(150.dp, itemHeight)
    // Position of the selected year in the list, e.g. 2024 in 1970..2100 gives index 54.
    val startYear = years.indexOf(selectedDate.year)
    val dayCount = days.size
    val monthCount = months.size
    val yearCount = years.size
    // The year wheel loops only when looped is set and this rule holds. With the defaults, 131
    // years is more than 4 * 2, so it loops.
    val endless = years.count() > (visibleCount * 2)
    // Year-wheel options: selection is disabled and the endless flag follows looped, while the
    // wheel's own isEndless argument comes from endless above.
    val selectorOptions = SelectorOptions().copy(enabled = false, endless = looped)
    // Chosen once and shared by the labels of all three wheels.
    var textcolor = if (isDark) colorDarkTextPrimary else colorLightTextPrimary
    // Children are drawn in declaration order, so the wheel row sits underneath the gradient layer
    // and SelectorView; the height is taken from the tallest child's intrinsic height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(Color.Transparent),
        Alignment.Center
    ) {

        // Each wheel uses weight(1f), so the three columns split the width equally inside the
        // 20.dp side padding.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 20.dp,
                    end = 20.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // withYear keeps selectedDate's month and day and replaces only the year taken from
            // years[i].
            WheelView(
                modifier = Modifier
                    .weight(1f),
                size = itemSize,
                selectionIndex =  startYear, // The default selected position
                itemCount =  yearCount,
                visibleCount =  visibleCount,
                isEndless = endless,
                onSelected = { i ->
                    val newDate = selectedDate.withYear(years[i])
                    // selection listener
                     onDateChange(
                        newDate.day,
                        newDate.month,
                        newDate.year,
                        newDate.date
                    )
                },
                selectorOptions = selectorOptions,
            ){ i ->
                var text = "${years[i]}"
                // Marks the value as a year in Chinese.
                if (isChinese) {
                    text += "年"
                }
                Text(
                    modifier = Modifier,
                    text = text,
                    color = textcolor,
                    fontSize = wheelTextSize.sp,
                    textAlign = TextAlign.Start,
                    style = TextStyle(
                        fontWeight = FontWeight.W600,
                    )
                )
            }
            // indexOf returns -1 when the month is missing from the list; max turns that into 0,
            // so the wheel opens on the first entry.
            val startMonth = max(
                months.indexOf(selectedDate.month), 0
            )
            // Each wheel gets its own options instance with the same settings as the year wheel.
            val selectorOptions2 = SelectorOptions().copy(enabled = false, endless = looped)
            // No isEndless is passed here, so this wheel uses WheelView's default for it.
            WheelView(
                modifier = Modifier
                    .weight(1f),
                size = itemSize,
                selectionIndex = startMonth,
                itemCount = monthCount,
                visibleCount = visibleCount,
                onSelected = { i ->
                    val newDate = selectedDate.withMonth(months[i])

                    // selection listener
                    onDateChange(
                        newDate.day,
                        newDate.month,
                        newDate.year,
                        newDate.date
                    )
                },
                selectorOptions = selectorOptions2,
            ){ i ->
                var text = if (isChinese) {
                    (months[i] + 1).toString() + "月"
                } else {
                    // DateFormatSymbols() uses the default locale; the value months[i] is the
                    // index into its month names, with 0 being January.
                    DateFormatSymbols().months[months[i]]
                }

                Text(
                    modifier = Modifier,
                    text = text,
                    color = textcolor,
                    fontSize = wheelTextSize.sp,
                    textAlign = TextAlign.Start,
                    style = TextStyle(
                        fontWeight = FontWeight.W600,
                    )
                )
            }
            // Recreate the day wheel whenever the number of days in the month changes
            key(days.size) {
                // Same clamp as for the month: if the selected day is not in days, indexOf gives
                // -1 and the wheel starts at index 0.
                val startDay = max(
                    days.indexOf(selectedDate.day), 0
                )
                val selectorOptions3 = SelectorOptions().copy(enabled = false, endless = looped)
                // Because of key(days.size), switching between months of different length, such as
                // from 31 days to 28, discards this wheel's remembered state and creates it again
                // with the new dayCount and startDay.
                WheelView(
                    modifier = Modifier
                        .weight(1f),
                    size = itemSize,
                    selectionIndex = startDay,
                    itemCount = dayCount,
                    visibleCount = visibleCount,
                    onSelected = { i ->

                        val newDate = selectedDate.withDay(days[i])

                        // selection listener
                        onDateChange(
                            newDate.day,
                            newDate.month,
                            newDate.year,
                            newDate.date
                        )
                    },
                    selectorOptions = selectorOptions3,
                ){ i ->

                    var text = "${days[i]}"
                    if (isChinese) {
                        text += "日"
                    }

                    // Day labels are aligned to the end, while the year and month labels are
                    // aligned to the start.
                    Text(
                        modifier = Modifier,
                        text = text,
                        color = textcolor,
                        fontSize = wheelTextSize.sp,
                        textAlign = TextAlign.End,
                        style = TextStyle(
                            fontWeight = FontWeight.W600,
                        )
                    )
                }
            }
        }

        // The empty box fills the picker and paints a vertical gradient from the palette over the
        // wheel row.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = if (isDark) darkPallet else lightPallet
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
        }

        // Drawn last, so it sits above both the wheels and the gradient; it receives visibleCount
        // to match the wheels.
        SelectorView(
            isDarkMode = isDark,
            visibleCount = visibleCount,
        )
    }
}

/**
 * Shows the picker with default arguments: today's date, the years 1970..2100, and light colours.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF0F2F5)
@Composable
fun DatePickerPreview() {
    // The callback ignores every change, so selectedDate never updates and only each wheel's own
    // scroll state moves.
    WheelDatePicker(
        onDateChange = { _, _, _, _ -> }
    )
}
