/*
 * Shows a full-width dialog column with a closable title bar, a wheel date-time picker and a
 * confirm button. The time is reported only when that button is pressed. The picker's onChange
 * writes each scrolled value into local state, and the button's click hands that state to
 * onSelectValue. Closing goes through onClose and reports nothing.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.WheelDateTimePicker

@Composable
fun WheelDateTimeDialog(
    title: String = "",
    time: Long = System.currentTimeMillis(),
    onClose: () -> Unit,
    onSelectValue: (Long) -> Unit,
) {
    // Holds the latest picked value in milliseconds. remember has no key, so it keeps the first
    // time passed in, even if a later recomposition supplies another.
    val state = remember { mutableStateOf(time) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .padding(top = GLDimens.titleTopMargin, bottom = 20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GLTitleBar(title = title, style = BackIconStyle.Close, onBack = onClose)
        WheelDateTimePicker(startValue = time, onChange = {
            state.value = it
        })
        // If the wheel was never moved, this reports the untouched starting time.
        GLScaleImageButton(
            iconRes = R.mipmap.ic_add,
            modifier = Modifier
                .width(65.dp)
                .height(57.5.dp),
            onClick = { onSelectValue.invoke(state.value) }
        )
    }
}
