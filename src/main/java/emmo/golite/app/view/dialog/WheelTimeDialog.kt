/*
 * Draws a time-picking panel with a header row (close button and centred title), a wheel picker
 * and an add button. The wheel writes each change into remembered state, and only the add button
 * hands that state to onSelectValue. The close button calls onClose and hands out nothing, so
 * turning the wheel alone never reports a time to the caller.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.WheelTimePicker

@Composable
fun WheelTimeDialog(
    title: String = "",
    time: Long = System.currentTimeMillis(),
    onClose: () -> Unit,
    onSelectValue: (Long) -> Unit
) {
    // Time picked on the wheel, handed out only when the add button is pressed
    val selectedValue = remember {
        // The remember call has no key, so a later recomposition with a different time argument
        // leaves this value unchanged until the wheel reports a change.
        mutableStateOf(time)
    }

    // The column's horizontal centring places both the wheel and the add button in the middle of
    // the panel.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .padding(20.dp)
            .navigationBarsPadding()
    ) {
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth()
        ) {
            val (refClose,
                refText,
                refExtra) = createRefs()
            // The close button is pinned to the start edge and centred vertically within the
            // header row.
            GLScaleImageButton(
                R.mipmap.ic_bar_close, modifier = Modifier
                    .constrainAs(refClose) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                    }
                    .size(40.dp)
            ) {
                onClose()
            }
            Text(
                text = title,
                modifier = Modifier.constrainAs(refText) {
                    // Linking the title to both the start and end of the parent centres it across
                    // the full row width, regardless of the close button's size.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                color = colorResource(R.color.gl_black),
                fontSize = 15.sp,
                fontWeight = FontWeight.W700
            )
        }
        // The wheel starts from the time argument, not from selectedValue. Picks only flow out
        // through onTimeChanged.
        WheelTimePicker(
            startTime = time,
            onTimeChanged = { c ->
                selectedValue.value = c
            })

        GLScaleImageButton(
            R.mipmap.ic_add, modifier = Modifier
                .width(65.dp)
                .height(57.5.dp)
        ) {
            // If the wheel never reported a change, this passes the initial time argument
            // unchanged.
            onSelectValue(selectedValue.value)
        }
    }
}
