/*
 * Lets the user pick a custom date range for a chart by tapping days on a month calendar, then
 * hands the result to the caller. The panel keeps three pieces of state: the working range, the
 * month shown, and whether year and month wheels replace the day grid. Each tap rewrites one of
 * them and the UI recomposes from it. Day taps pass through ChartDateRange.select together with
 * today's date, the month header toggles ChartMonthPicker, whose wheels write back the visible
 * month, and the check button sends the current range to onConfirm. Every clickable area goes
 * through chartClick, which also exposes it to accessibility services as a button.
 */
package emmo.golite.app.view.dialog

import android.content.Context
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.widget.NumberPicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.ChartDateRange
import emmo.golite.app.utils.GLUtil
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLTitleBar
import java.text.DateFormatSymbols
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale
import kotlin.comparisons.minOf

/**
 * Edits the range locally. onConfirm receives it only when the check button is pressed, while
 * onClose leaves without sending anything. Month navigation is bounded by January of year 1 and
 * the current month, and days after today cannot be tapped.
 */
@Composable
fun ChartCustomTimeSheet(
    initialRange: ChartDateRange,
    onClose: () -> Unit,
    onConfirm: (ChartDateRange) -> Unit,
) {
    // remember has no keys, so the selection starts from the normalized initial range and a
    // different initialRange passed to the same composition does not reset it.
    var range by remember { mutableStateOf(ChartDateRange.normalized(initialRange.start, initialRange.end)) }
    // Opens on the month that contains the range's start date, not its end.
    var visibleMonth by remember { mutableStateOf(YearMonth.from(range.start)) }
    var showMonthPicker by remember { mutableStateOf(false) }
    // Read again on each recomposition; it bounds forward navigation, decides which days are
    // tappable and marks today's cell.
    val today = LocalDate.now()
    val locale = Locale.getDefault()
    val firstDayOfWeek = WeekFields.of(locale).firstDayOfWeek
    // Number of blank cells before day 1 in the first grid row. A month starting on Wednesday
    // (value 3) with weeks starting on Sunday (value 7) gives (3 - 7 + 7) % 7 = 3; with Monday
    // first (value 1) it gives (3 - 1 + 7) % 7 = 2. Adding 7 keeps the left side non-negative
    // before the modulo.
    val firstDayOffset = (visibleMonth.atDay(1).dayOfWeek.value - firstDayOfWeek.value + 7) % 7
    val chartAccent = Color(0xFFFFA333)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(top = 8.dp, bottom = 16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The close icon calls onClose. The right slot is the confirm button, a 56 by 48 dp touch
        // area around a 52 by 40 dp black pill, and it sends the range as it stands at tap time
        // because chartClick always runs the latest lambda.
        GLTitleBar(
            title = stringResource(R.string.chart_custom_time),
            style = BackIconStyle.Close,
            onBack = onClose,
            customRight = {
                Box(
                    modifier = Modifier
                        .size(width = 56.dp, height = 48.dp)
                        .chartClick { onConfirm(range) },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .size(width = 52.dp, height = 40.dp)
                            .background(colorResource(R.color.gl_black), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Default.Check,
                            stringResource(R.string.confirm),
                            Modifier.size(28.dp),
                            chartAccent,
                        )
                    }
                }
            },
        )

        // Summary of the current selection, redrawn whenever range changes.
        Text(
            text = range.displayText(),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(start = 16.dp, end = 16.dp, bottom = 12.dp, top = 12.dp),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            color = Color.Gray,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Locale-aware skeleton for month name plus year, so the order and spelling of both
            // follow the device locale.
            val monthHeaderPattern = DateFormat.getBestDateTimePattern(locale, "yMMMM")
            // Tapping the title switches between the day grid and the wheels; the small chevron
            // turns 90 degrees while the wheels are open.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .chartClick { showMonthPicker = !showMonthPicker },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = visibleMonth.format(DateTimeFormatter.ofPattern(monthHeaderPattern, locale)),
                    modifier = Modifier.weight(1f, fill = false),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colorResource(R.color.gl_black),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Icon(
                    Icons.Default.ChevronRight,
                    null,
                    Modifier
                        .padding(start = 4.dp)
                        .size(22.dp)
                        .rotate(if (showMonthPicker) 90f else 0f),
                    chartAccent,
                )
            }

            // The previous-month arrow stops working while the wheels are open and at January of
            // year 1. Its tint reflects only whether the wheels are open.
            val canGoBack = !showMonthPicker && visibleMonth > YearMonth.of(1, 1)
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .chartClick(enabled = canGoBack) { visibleMonth = visibleMonth.minusMonths(1L) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.ChevronLeft,
                    contentDescription = stringResource(R.string.chart_previous_month),
                    modifier = Modifier.size(28.dp),
                    tint = if (showMonthPicker) {
                        Color(0xFFD1D1D6)
                    } else {
                        colorResource(R.color.gl_black)
                    },
                )
            }

            // The current month is the latest reachable one, so the grid never shows a month lying
            // wholly in the future.
            val maxMonth = YearMonth.from(today)
            // The next-month arrow stops working while the wheels are open or once the current
            // month is shown, and it turns grey in both cases.
            val canGoForward = !showMonthPicker && visibleMonth < maxMonth
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .chartClick(enabled = canGoForward) { visibleMonth = visibleMonth.plusMonths(1L) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.ChevronRight,
                    contentDescription = stringResource(R.string.chart_next_month),
                    modifier = Modifier.size(28.dp),
                    tint = if (canGoForward) {
                        colorResource(R.color.gl_black)
                    } else {
                        Color(0xFFD1D1D6)
                    },
                )
            }
        }

        // The fixed 328 dp height equals the 40 dp weekday row plus six 48 dp week rows, so
        // swapping in the month wheels leaves the panel's height unchanged.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(328.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The wheels take the grid's place in the same slot. Their changes move visibleMonth
            // directly, so closing them shows the grid for the chosen month.
            if (showMonthPicker) {
                ChartMonthPicker(
                    month = visibleMonth,
                    maxMonth = YearMonth.from(today),
                    onChange = { visibleMonth = it },
                )
            } else {
            Column(modifier = Modifier) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weekday headers start at the locale's first day; DayOfWeek.plus wraps around,
                // e.g. Monday plus 6 is Sunday.
                repeat(7) { index ->
                    val day = firstDayOfWeek.plus(index.toLong())
                    Text(
                        text = day.getDisplayName(TextStyle.SHORT, locale),
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                        color = Color(0xFF8E8E93),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Six rows of seven, 42 cells in all, cover the worst case: a leading offset of 6 plus
            // a 31-day month needs 37 cells.
            repeat(6) { week ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(7) { column ->
                        val dayNumber = week * 7 + column - firstDayOffset + 1
                        // Cells outside the month get null and still render as an empty box of the
                        // same size, keeping the columns aligned.
                        val date = if (dayNumber in 1..visibleMonth.lengthOfMonth()) {
                            visibleMonth.atDay(dayNumber)
                        } else {
                            null
                        }
                        // Both ends are inclusive, so a one-day range highlights exactly one cell.
                        val selected = date != null && date >= range.start && date <= range.end
                        // Today counts as tappable; only later dates are shut off.
                        val isPastDay = date != null && date <= today
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Only cells inside the month get a circle and a tap target.
                            date?.let { calendarDate ->
                                Box(
                                    modifier = Modifier
                                        .size(44.dp)
                                        .clip(CircleShape)
                                        .semantics { this.selected = selected }
                                        .chartClick(enabled = isPastDay) {
                                            // The new range is whatever ChartDateRange.select
                                            // returns for the tapped day with today passed along.
                                            // Highlighting follows on the next recomposition.
                                            range = range.select(calendarDate, today)
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // A 36 dp tinted disc sits inside the 44 dp touch circle, so
                                    // the tap target is larger than the visible highlight.
                                    Box(
                                        modifier = Modifier
                                            .size(36.dp)
                                            .background(
                                                if (selected) {
                                                    chartAccent.copy(alpha = 0.12f)
                                                } else {
                                                    Color.Transparent
                                                },
                                                CircleShape,
                                            ),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(
                                            text = dayNumber.toString(),
                                            fontSize = 20.sp,
                                            fontFamily = fontRoundedMedium,
                                            fontWeight = if (selected || calendarDate == today) FontWeight.SemiBold else FontWeight.Normal,
                                            color = when {
                                                // The order of the branches sets priority. A
                                                // selected day shows the accent even when it is
                                                // today, future days are grey, an unselected today
                                                // shows the accent, and all others are black.
                                                selected -> chartAccent
                                                !isPastDay -> Color(0xFFD1D1D6)
                                                calendarDate == today -> chartAccent
                                                else -> colorResource(R.color.gl_black)
                                            },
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
    }
}

/**
 * Preview with a seven-day range: six days back through today, both ends included.
 */
@Preview(showBackground = true)
@Composable
private fun ChartCustomTimeSheetPreview() {
    ChartCustomTimeSheet(
        initialRange = ChartDateRange(LocalDate.now().minusDays(6L), LocalDate.now()),
        onClose = {},
        onConfirm = {},
    )
}

/** Compact year-then-month picker, vertically centered in the calendar slot. */
@Composable
private fun ChartMonthPicker(
    month: YearMonth,
    maxMonth: YearMonth,
    onChange: (YearMonth) -> Unit,
) {
    // DateFormatSymbols.getMonths returns 13 entries, the last one empty for twelve-month
    // calendars; take(12) keeps January to December, so index i names month i + 1.
    val monthNames = DateFormatSymbols(Locale.getDefault()).months.take(12).toTypedArray()
    // Two equal-width wheels, year on the left and month on the right, both reading from month and
    // writing through onChange.
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Year wheel spanning year 1 to maxMonth.year. Its update block runs on recomposition: it
        // detaches the listener, resets range and value from the current month, then attaches a
        // new listener that holds that month. A new year keeps the month number but is clamped to
        // maxMonth, so with maxMonth March 2025, moving October 2023 to 2025 yields March 2025.
        AndroidView(
            factory = { context ->
                NumberPicker(ContextThemeWrapper(context, R.style.ChartMonthPickerTheme)).apply {
                    // Blocking descendant focus keeps the picker's inner text field from taking
                    // focus, leaving the wheel scroll-only. With wrapping off, scrolling past the
                    // last year does not jump back to year 1.
                    descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                    wrapSelectorWheel = false
                }
            },
            modifier = Modifier.weight(1f).height(240.dp),
            update = { picker ->
                picker.setOnValueChangedListener(null)
                picker.minValue = 1
                picker.maxValue = maxMonth.year
                picker.value = month.year
                picker.setOnValueChangedListener { _, _, newYear ->
                    GLUtil.vibratorAndSound()
                    // Clamp so the selection never goes past maxMonth.
                    onChange(minOf(YearMonth.of(newYear, month.monthValue), maxMonth))
                }
            },
        )
        // Month wheel whose maxValue is maxMonth's month when the shown year is maxMonth's year,
        // and 12 otherwise. displayedValues is cleared before the range changes and set again
        // afterwards with exactly maxValue names, so the names array always matches the
        // 1..maxValue range, e.g. three names when maxMonth is March of that year.
        AndroidView(
            factory = { context ->
                NumberPicker(ContextThemeWrapper(context, R.style.ChartMonthPickerTheme)).apply {
                    // Same focus and no-wrap settings as the year wheel, so December does not
                    // scroll on to January.
                    descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                    wrapSelectorWheel = false
                }
            },
            modifier = Modifier.weight(1f).height(240.dp),
            update = { picker ->
                picker.setOnValueChangedListener(null)
                picker.displayedValues = null
                picker.minValue = 1
                picker.maxValue = if (month.year == maxMonth.year) maxMonth.monthValue else 12
                picker.displayedValues = monthNames.take(picker.maxValue).toTypedArray()
                picker.value = month.monthValue
                picker.setOnValueChangedListener { _, _, newMonth ->
                    GLUtil.vibratorAndSound()
                    // No clamp is needed here, because maxValue already stops this wheel at
                    // maxMonth's month in maxMonth's year.
                    onChange(YearMonth.of(month.year, newMonth))
                }
            },
        )
    }
}

/**
 * Shared click modifier for the sheet; composed gives each call site its own remembered state.
 */
private fun Modifier.chartClick(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    // Holds the newest onClick, so a handler set up once still runs the current lambda; the
    // confirm button therefore sends the range as of the tap, not as of first composition.
    val currentOnClick by rememberUpdatedState(onClick)
    // When enabled, touch goes through glScaleClick and the node gets the Button role. Its
    // accessibility click action plays vibratorAndSound, runs the same action and returns true to
    // report the action handled.
    if (enabled) {
        glScaleClick { currentOnClick() }.semantics {
            role = Role.Button
            // Route a11y activation through the same click-SFX + action.
            onClick {
                GLUtil.vibratorAndSound()
                currentOnClick()
                true
            }
        }
    } else {
        // When disabled, no click handler is attached at all and accessibility services are told
        // the element is off; future days and blocked arrows therefore ignore taps.
        semantics { disabled() }
    }
}
