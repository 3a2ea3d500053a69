/*
 * Shows a three-wheel picker for a date in the current year, an hour and a minute, and reports the
 * combined moment as epoch milliseconds. The day list comes from getDailyTimestampsThisYear, and
 * the hour and minute lists are fixed ranges, all filled once per startValue inside a
 * LaunchedEffect. The three selections live in shared state. Each wheel's onSelected updates its
 * own part and then rebuilds the full timestamp from all three, so onChange always sees the latest
 * day, hour and minute together.
 */
package emmo.golite.app.view

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.base.view.wheelpicker.compose.component.SelectorView
import emmo.golite.base.view.wheelpicker.ui.theme.PickerTheme
import emmo.golite.base.view.wheelpicker.ui.theme.lightPallet
import emmo.golite.base.view.wheelpicker.ui.theme.wheelTextSize
import emmo.golite.base.view.wheelview.SelectorOptions
import emmo.golite.base.view.wheelview.WheelView
import java.util.Calendar
import java.util.TimeZone

/**
 * Nothing is drawn until the effect has filled the day list. The initial selection comes from
 * startValue, and onChange fires on every wheel selection with local-time milliseconds whose
 * seconds and millis are zero.
 */
@Composable
fun WheelDateTimePicker(
    visibleCount: Int = 4,
    startValue: Long = System.currentTimeMillis(),
    loop: Boolean = true,
    onChange: (Long) -> Unit = {},
    dark: Boolean = false
) {
    val scope = rememberCoroutineScope()

    val isChinese = Resources.getSystem().configuration.locale.language == "zh"

    // These lists start empty and are filled only inside the LaunchedEffect, so the first
    // composition renders nothing.
    var dateValueList by remember {
        mutableStateOf<List<Long>>(emptyList())
    }
    var hourValueList by remember {
        mutableStateOf<List<Int>>(emptyList())
    }
    var minValueList by remember {
        mutableStateOf<List<Int>>(emptyList())
    }

    // These hold the current selection. The effect seeds them from startValue, and the wheel
    // callbacks overwrite them, so every callback reads the other two wheels' latest values.
    var startDate by remember { mutableStateOf(0L) }
    var startHour by remember { mutableStateOf(0) }
    var startMin by remember { mutableStateOf(0) }

    // Because it is keyed on startValue, a new startValue rebuilds the lists and resets all three
    // selections. For example, 14:37 on 5 March gives startDate as midnight of 5 March, startHour
    // 14 and startMin 37.
    LaunchedEffect(startValue) {
        // 1. Data Prep
        dateValueList = getDailyTimestampsThisYear()
        hourValueList = (0..23).toList()
        minValueList = (0..59).toList()
        // Start of the day of startValue (00:00:00)
        startDate = Calendar.getInstance().apply {
            timeInMillis = startValue
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        startHour = Calendar.getInstance().apply { timeInMillis = startValue }
            .get(Calendar.HOUR_OF_DAY)
        startMin = Calendar.getInstance().apply { timeInMillis = startValue }
            .get(Calendar.MINUTE)
    }
    // 2. Item text size of the wheels
    val textSize = wheelTextSize
    // The row height follows the text size. For example, a text size of 18 gives 29.dp per item.
    val itemHeight = (textSize + 11).dp

    // The lookup only matches a day-start timestamp exactly. A startValue outside the current year
    // is not found, so the date wheel falls back to index 0, which is 1 January.
    val dateIndx =
        if(dateValueList.indexOf(startDate) == -1)
            0
        else
            dateValueList.indexOf(startDate)

    // Hours 0..23 and minutes 0..59 cover every Calendar value, so these fallbacks to 0 apply only
    // while the lists are still empty.
    val hourIndx =
        if(hourValueList.indexOf(startHour) == -1)
            0
        else
            hourValueList.indexOf(startHour)

    val minIndx =
        if(minValueList.indexOf(startMin) == -1)
            0
        else
            minValueList.indexOf(startMin)

    // This guard skips the whole picker until the effect has populated the day list.
    if (dateValueList.size > 0) {
    // IntrinsicSize.Max gives the box the wheel row's height, so the gradient and selector layers
    // stacked after the Row cover exactly the wheels.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(GLColor.bg_0d7),
        contentAlignment = Alignment.Center
    ) {
    // After the 20.dp side padding and the spacer, the weights split the width 2:1:1 between the
    // date, hour and minute wheels.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, end = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        //WheelDatePicker
        WheelView(
            modifier = Modifier
                .weight(2f),
            size = DpSize(150.dp, itemHeight),
            selectionIndex = dateIndx,
            itemCount = dateValueList.size,
            visibleCount = visibleCount,
            isEndless = dateValueList.size > visibleCount * 2,
            onSelected = { index ->
                startDate = dateValueList[index]
                onChange(Calendar.getInstance().apply {
                    // startDate is midnight of the chosen day, so setting hour and minute gives
                    // the full moment. Seconds and milliseconds stay zero from that midnight
                    // value.
                    timeInMillis = startDate
                    set(Calendar.HOUR_OF_DAY, startHour)
                    set(Calendar.MINUTE, startMin)
                }.timeInMillis)
            },
            selectorOptions = SelectorOptions().copy(enabled = false, endless = loop),
        ) { index ->
            val text = GLDateUtils.formatTimestamp(dateValueList[index])
            Row(
                verticalAlignment = Alignment.Bottom
            ) {
                    // The label text comes from GLDateUtils.formatTimestamp applied to the
                    // day-start timestamp.
                    Text(
                        text = text,
                        color = colorResource(id = R.color.gl_black_80),
                        fontSize = textSize.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Start,
                    )
                }
        }
        // wheelDataPicker End

        Spacer(modifier = Modifier.width(20.dp))

        // With the default visibleCount of 4, isEndless is true here, since 24 > 8. The date and
        // minute wheels also pass it, with 365 or 366 and 60 items.
        WheelView(
            modifier = Modifier
                .weight(1f),
            size = DpSize(120.dp, itemHeight),
            selectionIndex = hourIndx,
            itemCount = hourValueList.size,
            visibleCount = visibleCount,
            isEndless = hourValueList.size > visibleCount * 2,
            onSelected = { index ->
                startHour = hourValueList[index]
                onChange( Calendar.getInstance().apply {
                    // startHour has just been assigned above, and startDate and startMin come from
                    // the other wheels' state.
                    timeInMillis = startDate
                    set(Calendar.HOUR_OF_DAY, startHour)
                    set(Calendar.MINUTE, startMin)
                }.timeInMillis) },
            selectorOptions = SelectorOptions().copy(enabled = false, endless = loop),
        ) { index ->
            Row(
                verticalAlignment = Alignment.Bottom
            ){
                // The value is shown without zero padding, so hour 7 reads "7".
                val text = hourValueList[index].toString()
                Text(
                    text = text,
                    color = colorResource(id = R.color.gl_black_80),
                    fontSize = textSize.sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Start,
                )
            }
        }

        WheelView(
            modifier = Modifier
                .weight(1f),
            size = DpSize(120.dp, itemHeight),
            selectionIndex = minIndx,
            itemCount = minValueList.size,
            visibleCount = visibleCount,
            isEndless = minValueList.size > visibleCount * 2,
            onSelected = { index ->
                startMin = minValueList[index]
                onChange( Calendar.getInstance().apply {
                    // This builds the same combination as the other wheels, now with the freshly
                    // chosen minute.
                    timeInMillis = startDate
                    set(Calendar.HOUR_OF_DAY, startHour)
                    set(Calendar.MINUTE, startMin)
                }.timeInMillis)
            },
            selectorOptions = SelectorOptions().copy(enabled = false, endless = loop),
        ){ index ->
            val text = minValueList[index].toString()
            // Minutes are also unpadded, so minute 5 reads "5".
            Row(
                verticalAlignment = Alignment.Bottom
            ){
                Text(
                    text = text,
                    color = colorResource(id = R.color.gl_black_80),
                    fontSize = textSize.sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Start,
                )
            }
        }

        }
        // Dark mode uses the theme's pallets, and otherwise the light list is used. Either way it
        // feeds the vertical gradient below.
        val pallets = if (dark) PickerTheme.pallets else lightPallet

        // This empty box is composed after the wheels, so it draws the gradient over them.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(pallets)),
            contentAlignment = Alignment.TopStart
        ) {

        }

        // The selector is composed last and so draws on top of both the wheels and the gradient.
        SelectorView(
            isDarkMode = dark,
            visibleCount = visibleCount
        )
        }
    }
}

// Helper function to get list of long values for all dates in the current year
// The value represents the timestamp (milliseconds) of the start (00:00:00) of each day.
fun getDailyTimestampsThisYear(): List<Long> {
    // The calendar is moved to midnight of 1 January of the current year in the device's default
    // time zone. Setting YEAR to its own value leaves the year unchanged.
    val calendar = Calendar.getInstance().apply {
        timeZone = TimeZone.getDefault()
        set(Calendar.YEAR, get(Calendar.YEAR))
        set(Calendar.MONTH, Calendar.JANUARY)
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    val timestamps = mutableListOf<Long>()
    // The year is captured before the loop, because the loop advances the calendar past it.
    val year = calendar.get(Calendar.YEAR)

    // Iterate through every day starting from January 1st and collect the timestamp
    while (calendar.get(Calendar.YEAR) == year) {
        // Each entry is local midnight of one day, which gives 365 entries, or 366 in a leap year.
        timestamps.add(calendar.timeInMillis)
        // Adding a calendar day keeps the hour-of-day fields, so entries stay at local midnight
        // even on days that are not 24 hours long. The loop stops once the calendar rolls into 1
        // January of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
    }

    return timestamps
}
