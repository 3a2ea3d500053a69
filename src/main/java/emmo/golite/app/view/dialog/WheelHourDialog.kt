/*
 * Shows an hour-choosing panel: a header with a close button and a centred title, a
 * WheelHourPicker, and a confirm button. The picker only writes into local remembered state. The
 * confirm button reads that state and passes it to onSelectValue. The close button calls onClose
 * and passes on no value.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.WheelHourPicker

@Composable
internal fun WheelHourDialog(
    title: String = stringResource(R.string.fasting_duration_1),
    startValue: Int = 1,
    onClose: () -> Unit,
    onSelectValue: (Int) -> Unit
) {
    // 记录选择的值
    val selectValue = remember { mutableStateOf(startValue) }
    // The background comes before padding in the chain, so the colour also fills the 20dp padding.
    // The navigation bar inset is added inside that padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .padding(20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (ref_close, tv_title, v_divide) = createRefs()
            // The close button is pinned to the start edge and centred vertically in the header
            // row.
            GLScaleImageButton(
                iconRes = R.mipmap.ic_bar_close,
                modifier = Modifier
                    .constrainAs(ref_close) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                    }
                    .size(40.dp)
            ) {
                onClose()
            }
            // The title is linked to both parent start and parent end, so it centres across the
            // full width whatever the button's size.
            Text(
                text = title,
                modifier = Modifier.constrainAs(tv_title) {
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

        // Each pick only updates selectValue; nothing leaves the dialog until confirm.
        WheelHourPicker(
            selectedHour = startValue,
            onSelected = { selectValue.value = it }
        )

        // Confirm reports the value but does not call onClose itself.
        GLScaleImageButton(
            iconRes = R.mipmap.ic_add,
            modifier = Modifier
                .width(65.dp)
                .height(57.5.dp)
        ) { onSelectValue(selectValue.value) }
    }
}
