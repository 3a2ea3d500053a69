/*
 * Shows a date chooser panel with a title bar, a wheel picker for either a full date or a month,
 * and a confirm button. One remembered timestamp is shared by all three parts. The wheel and the
 * today shortcut in the title bar write to it. The confirm button is the only place it is passed
 * to the caller, through onSelectDate. Closing through the title bar calls onClose and does not
 * report the selection.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.colorGLDarkBg
import emmo.golite.app.utils.L
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLDialogBottomConfirmButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.compose.datepicker.WheelDatePicker
import emmo.golite.base.view.wheelpicker.compose.datepicker.WheelMonthPicker
import emmo.golite.base.view.wheelpicker.model.Date

@Composable
fun WheelDateDialog(
    type: DateType = DateType.Date,
    title: String = "",
    timeMillis: Long = System.currentTimeMillis(),
    isDark: Boolean = false,
    onClose: () -> Unit,
    onSelectDate: (timestamp: Long) -> Unit
) {
    // remember has no key, so timeMillis only seeds the selection on first composition; a later
    // timeMillis from the caller does not move the wheel.
    val currentDate = remember {
        mutableStateOf(timeMillis)
    }

    // navigationBarsPadding comes after the fixed padding, so the system bar inset is added on top
    // of the 20 dp bottom gap and keeps the confirm button above the bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isDark) colorGLDarkBg else GLColor.bg)
            .padding(top = GLDimens.titleTopMargin, bottom = 20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The shortcut is given the live selection on each recomposition, so it shows or hides as
        // the wheel moves. Tapping it only replaces the selection with the current time; it does
        // not confirm.
        GLTitleBar(style = BackIconStyle.Close, onBack = onClose, isDarkMode = isDark, title = title, customRight = {
            TodayButton(isDark, type, currentDate.value, onSelectDate = {
                currentDate.value = it
            })
        })

        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), contentAlignment = Alignment.TopStart) {
            // Any type other than Month falls through to the full day picker.
            if (type == DateType.Month) {
                // Both picker callbacks ignore the day, month and year arguments and keep only the
                // timestamp. Each recomposition rebuilds the picker's Date from that timestamp.
                WheelMonthPicker(
                    date = Date(currentDate.value),
                    isDark = isDark,
                    onDateChanged = { _, month, year, timestamp ->
                        L.d("startDateStamp: $timestamp")
                        currentDate.value = timestamp
                    }
                )
            } else {
                WheelDatePicker(
                    selectedDate = Date(currentDate.value),
                    isDark = isDark,
                    onDateChange = { _, month, year, timestamp ->
                        L.d("startDateStamp: $timestamp")
                        currentDate.value = timestamp
                    }
                )
            }
        }
        // This reports whatever selection is held at tap time; nothing here closes the dialog, so
        // any dismissal after confirming is left to the caller.
        GLDialogBottomConfirmButton(dark = isDark) {
            onSelectDate(currentDate.value)
        }
    }
}

/**
 * 今天的按钮，仅在按日选择且当前选中的不是今天时展示
 */
@Composable
private fun TodayButton(isDark: Boolean, type: DateType, timeMillis: Long, onSelectDate: (Long) -> Unit) {
    // Both sides are reduced with toYmd before comparing, so any time on the same calendar day
    // counts as today. For example, a selection at 09:00 while the clock reads 23:30 of that day
    // compares equal, and the button is hidden.
    if (timeMillis.toYmd() != System.currentTimeMillis().toYmd() && type == DateType.Date) {
        Row(
            modifier = Modifier
                .height(38.dp)
                .glScaleClick(0.85f, 0.95f) {
                    // The clock is read when the button is tapped, not when it is composed, so the
                    // value is the moment of the tap.
                    onSelectDate(System.currentTimeMillis())
                }
                .clip(RoundedCornerShape(20.dp))
                .background(if (isDark) Color(0xFF444444) else Color(0xFFFFFFFF))
                .padding(start = 8.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_main_back_today),
                contentDescription = null,
                modifier = Modifier.size(25.dp),
                colorFilter = if (isDark) ColorFilter.tint(Color.White) else null
            )
            Spacer(modifier = Modifier.width(3.dp))

            Text(
                text = stringResource(R.string.today),
                color = if (isDark) Color.White else Color(0xFFDDDDDD),
                style = TextStyle(fontWeight = FontWeight.W600, fontSize = 14.sp),

                )
        }
    }
}
