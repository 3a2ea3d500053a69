/*
 * A composable year-and-month picker built from two side-by-side WheelViews: years come from the
 * range parameter and months from date.monthsOfDate(). When a wheel settles on an index, the index
 * is mapped back to a year or month, the date is rebuilt with withYear or withMonth, and
 * onDateChanged gets its day, month, year and epoch value. The wheel positions come only from the
 * date parameter, so the caller must pass the updated date back in. Labels follow the device
 * locale language, and a gradient and SelectorView are layered over the wheels.
 */
package emmo.golite.base.view.wheelpicker.compose.datepicker

import android.content.res.Configuration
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
import emmo.golite.base.view.wheelpicker.utils.monthsOfDate
import emmo.golite.base.view.wheelpicker.utils.withMonth
import emmo.golite.base.view.wheelpicker.utils.withYear
import emmo.golite.base.view.wheelview.SelectorOptions
import emmo.golite.base.view.wheelview.WheelView
import java.text.DateFormatSymbols
import kotlin.math.max

@Composable
fun WheelMonthPicker(
    visibleItemCount: Int = 4,
    range: IntRange = 1923..2121,
    date: Date = Date(DateUtils.todayTime),
    cyclic: Boolean = true,
    onDateChanged: (day: Int, month: Int, year: Int, date: Long) -> Unit = { _, _, _, _ -> },
    isDark: Boolean = false
) {
    val corView = rememberCoroutineScope()
    // Reads the device-wide system configuration, so only its language decides between the Chinese
    // labels and the DateFormatSymbols names.
    val config: Configuration = Resources.getSystem().configuration
    val languageCode: String = config.locale.language

    // Months are zero-based month numbers, as the labels show: value 0 is displayed as 1月 or as
    // DateFormatSymbols().months[0].
    val months: List<Int> = date.monthsOfDate()
    val years: MutableList<Int> = ArrayList<Int>()
    // One wheel item per year, in ascending order; the default 1923..2121 gives 199 items, and a
    // wheel index is a position in this list.
    for (i in range) {
        years.add(i)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(Color.Transparent),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Keyed on date, years and onDateChanged so the lambda is rebuilt whenever these
            // change, and each selection applies to the current date rather than an old one.
            val updateYear = remember(date, years, onDateChanged) {
                { yearIndex: Int ->
                    val new = date.withYear(years[yearIndex])
                    // The whole rebuilt date is reported, including the epoch value, so the caller
                    // can store it and pass it back as the new date.
                    onDateChanged(new.day, new.month, new.year, new.date)
                }
            }
            WheelView(
                modifier = Modifier.weight(1f),
                size = DpSize(150.dp, (wheelTextSize + 11).dp),
                itemCount = years.size,
                selectionIndex = years.indexOf(date.year),
                visibleCount = visibleItemCount,
                // Endless scrolling only when there are enough years to fill both sides
                isEndless = years.size > visibleItemCount * 2,
                onSelected = updateYear,
                selectorOptions = SelectorOptions().copy(
                    enabled = false,
                    endless = cyclic
                ),
            ) {
                // Year labels get the 年 suffix only when the system language is Chinese; otherwise
                // the bare number is shown.
                Text(
                    text = if (languageCode == "zh") "${years[it]}年" else "${years[it]}",
                    modifier = Modifier,
                    color = if (isDark) colorDarkTextPrimary else colorLightTextPrimary,
                    fontSize = wheelTextSize.sp,
                    textAlign = TextAlign.Start,
                    style = TextStyle(
                        fontWeight = FontWeight.W600
                    )
                )
            }
            // Keyed like updateYear; months depends on date, so the month list and this lambda
            // change together.
            val updateMonth = remember(date, months, onDateChanged) {
                { monthIndex: Int ->
                    val new = date.withMonth(months[monthIndex])
                    onDateChanged(new.day, new.month, new.year, new.date)
                }
            }
            WheelView(
                modifier = Modifier.weight(1f),
                size = DpSize(150.dp, (wheelTextSize + 11).dp),
                itemCount = months.size,
                selectionIndex = max(months.indexOf(date.month), 0),
                visibleCount = visibleItemCount,
                onSelected = updateMonth,
                selectorOptions = SelectorOptions().copy(
                    enabled = false,
                    endless = cyclic
                ),
            ) {
                Text(
                    text = if (languageCode == "zh") "${months[it] + 1}月" else DateFormatSymbols().months[months[it]],
                    modifier = Modifier,
                    color = if (isDark) colorDarkTextPrimary else colorLightTextPrimary,
                    fontSize = wheelTextSize.sp,
                    textAlign = TextAlign.Start,
                    style = TextStyle(
                        fontWeight = FontWeight.W600
                    )
                )
            }
        }
        // Gradient overlay fading the wheel edges
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        if (isDark) darkPallet else lightPallet
                    )
                ), contentAlignment = Alignment.TopStart
        ) {}
        // Drawn last in the Box, so it is painted on top of both the wheels and the gradient
        // overlay.
        SelectorView(isDarkMode = isDark, visibleCount = visibleItemCount)
    }
}
