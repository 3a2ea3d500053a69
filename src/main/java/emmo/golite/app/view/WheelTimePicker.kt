/*
 * Shows an hour wheel and a minute wheel side by side, starting from startTime, and reports each
 * new pick as epoch milliseconds through onTimeChanged. A LaunchedEffect keyed on startTime fills
 * both option lists and splits startTime into a midnight base plus an hour and a minute, all held
 * in remembered state. Each wheel's onSelected writes its own field and then rebuilds the full
 * time from the midnight base and both current fields, so moving one wheel keeps the other's
 * value. A gradient Box and a SelectorView are drawn over the wheels inside the same outer Box.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.base.view.wheelpicker.compose.component.SelectorView
import emmo.golite.base.view.wheelpicker.ui.theme.PickerTheme
import emmo.golite.base.view.wheelpicker.ui.theme.lightPallet
import emmo.golite.base.view.wheelpicker.ui.theme.wheelTextSize
import emmo.golite.base.view.wheelview.SelectorOptions
import emmo.golite.base.view.wheelview.WheelView
import java.util.Calendar

/**
 * 时分选择器
 * @param startTime 起始时间
 */
@Composable
fun WheelTimePicker(
    visibleCount: Int = 4,
    startTime: Long = System.currentTimeMillis(),
    looping: Boolean = true,
    onTimeChanged: (time: Long) -> Unit = {},
    isDarkMode: Boolean = false
) {
    val coroutineScope = rememberCoroutineScope()
    // Both lists start empty, so the first composition gives each wheel an itemCount of zero until
    // the effect below fills them.
    val hourList: MutableState<List<Int>> = remember { mutableStateOf(listOf()) }
    val minuteList: MutableState<List<Int>> = remember { mutableStateOf(listOf()) }
    // Midnight of startTime's day in the default time zone; both onSelected handlers build on it,
    // so every reported time stays on that day.
    val dateSelected: MutableState<Long> = remember { mutableStateOf(0L) }
    val hourSelected: MutableState<Int> = remember { mutableStateOf(0) }
    val minuteSelected: MutableState<Int> = remember { mutableStateOf(0) }

    // Reruns only when startTime changes and resets lists and selections, so a new startTime
    // replaces whatever hour and minute the user had picked. Example: a startTime of 14:37:52.120
    // gives dateSelected as 00:00:00.000 of that day, hourSelected 14 and minuteSelected 37.
    LaunchedEffect(key1 = startTime) {
        hourList.value = (0..23).toList() //所有有效时
        minuteList.value = (0..59).toList() // 所有有效分
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTime
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        dateSelected.value = calendar.timeInMillis
        // Hour and minute are read from fresh calendars set to startTime, because the first
        // calendar has already been zeroed to midnight.
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = startTime
        hourSelected.value = calendar1.get(Calendar.HOUR_OF_DAY)
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = startTime
        minuteSelected.value = calendar2.get(Calendar.MINUTE)
    }

    //国际化
    val language = Resources.getSystem().configuration.locale.language
    val isChinese = language == "zh"

    val fontSize = wheelTextSize
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(GLColor.bg_0d7),
        contentAlignment = Alignment.Center,
    ) {
        val scrollModifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, end = 20.dp)
        // The same number is used as sp for the text and as dp for the row height, so a text size
        // of 20 would give wheels 120.dp wide and 31.dp tall.
        val size = DpSize(120.dp, (fontSize + 11).dp)
        // Every wheel snaps after a drag, so looping changes nothing here. Whether a wheel wraps is
        // decided per wheel by isEndless.
        val defaultSelectedOption = SelectorOptions().copy(
            enabled = false
        )
        // Gradient colours for the overlay Box further down, chosen by isDarkMode.
        val pallets: List<Color>
        if (isDarkMode) {
            pallets = PickerTheme.pallets
        } else {
            pallets = lightPallet
        }

        Row(
            modifier = scrollModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Spacer(modifier = Modifier.weight(1f))
            // The hour list is 0..23, so indexOf returns the hour itself. While the list is still
            // empty it returns -1, and takeIf falls back to index 0. With the default visibleCount
            // of 4, 24 > 8 makes isEndless true; a visibleCount of 12 or more would make it false.
            // onSelected combines the new hour with the stored minute on the midnight base, so
            // seconds and milliseconds are always zero; for example, hour 9 and minute 5 report
            // midnight plus 9 h 5 min.
            WheelView(
                modifier = Modifier.weight(1f),
                size = size,
                selectionIndex = hourList.value.indexOf(hourSelected.value).takeIf { it >= 0 } ?: 0,
                itemCount = hourList.value.size,
                visibleCount = visibleCount,
                isEndless = hourList.value.size > visibleCount * 2,
                onSelected = { index ->
                    hourSelected.value = hourList.value[index]
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = dateSelected.value
                    calendar.set(Calendar.HOUR_OF_DAY, hourSelected.value)
                    calendar.set(Calendar.MINUTE, minuteSelected.value)
                    onTimeChanged.invoke(calendar.timeInMillis)
                },
                selectorOptions = defaultSelectedOption
            ) { index ->
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = hourList.value[index].toString(),
                        color = colorResource(R.color.gl_black_80),
                        fontSize = fontSize.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Start,
                    )
                }
            }
            // Mirrors the hour wheel, but over 0..59, so with visibleCount 4 the check is 60 > 8.
            // Its handler keeps the stored hour and replaces only the minute.
            WheelView(
                modifier = Modifier.weight(1f),
                size = size,
                selectionIndex = minuteList.value.indexOf(minuteSelected.value).takeIf { it >= 0 } ?: 0,
                itemCount = minuteList.value.size,
                visibleCount = visibleCount,
                isEndless = minuteList.value.size > visibleCount * 2,
                onSelected = { index ->
                    minuteSelected.value = minuteList.value[index]
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = dateSelected.value
                    calendar.set(Calendar.HOUR_OF_DAY, hourSelected.value)
                    calendar.set(Calendar.MINUTE, minuteSelected.value)
                    onTimeChanged.invoke(calendar.timeInMillis)
                },
                selectorOptions = defaultSelectedOption
            ) { index ->
                val min = minuteList.value[index]
                // Minutes below 10 get a leading zero, so 7 shows as "07" while hours show
                // unpadded.
                Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = if (min < 10) ("0" + min.toString()) else min.toString(),
                        color = colorResource(R.color.gl_black_80),
                        fontSize = fontSize.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Start,
                    )
                }
            }
            Spacer(modifier = Modifier.weight(1f))
        }
        // Declared after the Row in the same Box, so it is drawn on top of the wheels. Its pallets
        // colours run from the top edge to the bottom edge, and its content is empty.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(colors = pallets)
                ),
            contentAlignment = Alignment.TopStart
        ) {
        }
        //设置选中区域的顶部和底部的分割线
        SelectorView(isDarkMode = isDarkMode, visibleCount = visibleCount)
    }
}
