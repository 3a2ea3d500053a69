/*
 * Builds a water-entry panel where the user types an amount in ml or taps a preset amount, and
 * picks the time it applies to; results go out through the onChooseValue, onChooseTime and onClose
 * callbacks. The typed text, the chosen time and a shake flag live in remembered state for this
 * composition. The time state is also exposed through the WaterDialogController's setDate and
 * getDate lambdas, so outside code can read it or replace it, for example after the time picker
 * opened by onChooseTime returns. Submitting with an empty field shakes the input instead of
 * calling onChooseValue.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.screen.home.loadWaterRecordOptions
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.utils.L
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLResImage


/**
 * 自定义 Dialog 的设置content
 */
@Composable
internal fun CustomWaterDialog(
    time: Long = System.currentTimeMillis(),
    controller: WaterDialogController,
    onClose: () -> Unit,
    onChooseTime: (Long) -> Unit,
    onChooseValue: (Int, Long) -> Unit,
    subtitle: String = "",
) {

    // Focus is requested once on entry by the DisposableEffect below, so the amount field is
    // focused as soon as the panel appears.
    val focusRequester = remember { FocusRequester() }
    // Starts empty with the cursor at 0; onValueChange keeps it to between zero and four digits,
    // which the add button relies on before calling toInt.
    val textFieldValue = remember { mutableStateOf(TextFieldValue("", TextRange(0))) }
    // remember has no key, so only the first time argument is used; later changes to the time
    // parameter do not reset it, and updates must come through controller.setDate.
    val timer = remember { mutableStateOf(time) }
    // Set to true to start the shake on the input Box; the callback given to shake sets it back to
    // false so the next empty submit can shake again.
    val shakeState = remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Reassigned on every recomposition, so the controller always points at this composition's
    // timer state; writing it through setDate recomposes the header with the new time.
    controller.setDate = { timer.value = it }
    controller.getDate = { timer.value }

    // Keyed on Unit, so the focus request runs only when the panel enters composition, not on
    // recompositions; there is nothing to release on dispose.
    DisposableEffect(Unit) {
        // 进入时弹窗输入
        focusRequester.requestFocus()

        onDispose {
        }
    }

    /**
     * 弹个盖子，然后盖子了，选择喝了多少
     */
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(top = 20.dp) // 给顶部添加一个固定的上边距
            .imePadding() // 添加 imePadding 属性来调整键盘弹出时的底部边距
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Closing hides the soft keyboard before onClose, so it is not left open after the panel
        // goes away.
        GLTitleBar(
            style = BackIconStyle.Close,
            onBack = {
                keyboardController?.hide()
                onClose()
            },
            customCenter = {
                /*时间*/
                Row(
                    modifier = Modifier.glScaleClick {
                        // The keyboard is hidden first, then the current timer value is passed out
                        // so the picker can start from the time shown.
                        keyboardController?.hide()
                        onChooseTime(timer.value)
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Reads timer.value, so any change made through the controller's setDate shows
                    // up here on the next recomposition.
                    Text(
                        text = GLDateUtils.formatTimestampRelative(timer.value),
                        color = colorResource(R.color.gl_black),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                    )
                    // Down-arrow icon beside the time; the whole Row, not just the icon, takes the
                    // click.
                    GLResImage(R.mipmap.ic_down)
                }

                if (subtitle.isNotEmpty()){
                    // Only drawn when a subtitle was passed; the default empty string leaves the
                    // header with just the time row.
                    Text(
                        text = subtitle,
                        color = colorGLBlack50,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W500,
                    )
                }

            },
            customRight = {
                /*添加记录*/
                GLScaleImageButton(
                    iconRes = R.mipmap.ic_add,
                    modifier = Modifier.width(45.dp).height(40.dp),
                    onClick = {
                        if (textFieldValue.value.text.isEmpty()) {
                            // An empty field does not submit; it only triggers the shake on the
                            // input.
                            shakeState.value = true
                        } else {
                            // Logs the raw timestamp being submitted.
                            L.d("添加饮水的时候，时间是：${timer.value}")
                            // The text is non-empty and holds at most four digits here, so the
                            // amount is between 0 and 9999; it is sent with the time shown in the
                            // header.
                            onChooseValue(textFieldValue.value.text.toInt(), timer.value)
                        }
                    })
            }
        )

        // Gap between the header and the input field.
        Spacer(Modifier.height(20.dp))

        /**
         * 输入框
         */
        Box(modifier = Modifier.shake(shakeState.value, { shakeState.value = false })) {
            // Every edit is filtered and rebuilt: "12a345" keeps only digits, "12345", then
            // take(4) gives "1234"; the cursor is placed at the end because the whole text is
            // replaced.
            OutlinedTextField(
                modifier = Modifier
                    .focusRequester(focusRequester) // 为输入框指定 FocusRequester
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(80.dp),
                        ambientColor = Color.Black.copy(alpha = 0.2f),
                        spotColor = Color.Black.copy(alpha = 0.2f)
                    )
                    .width(180.dp)
                    .background(Color.White, RoundedCornerShape(80.dp)),
                value = textFieldValue.value,
                onValueChange = { newText ->
                    // 只保留数字，最多输入4位整数
                    val digits = newText.text.filter { it.isDigit() }
                    val noLeadingZeros = digits.take(4).let { number ->
                        when {
                            // Deleting everything or typing no digits leaves the field empty, so
                            // the placeholder "0" shows again.
                            number.isEmpty() -> ""
                            number == "0" -> "0"
                            // Leading zeros are stripped, so "0075" becomes "75"; an all-zero
                            // entry such as "000" strips to empty and falls back to a single "0".
                            number.startsWith('0') -> {
                                number.dropWhile { it == '0' }.takeIf { it.isNotEmpty() } ?: "0"
                            }

                            else -> number
                        }
                    }
                    // 格式化输入文本，然后更新 textFieldValue
                    val formattedText = noLeadingZeros.take(4)
                    textFieldValue.value = TextFieldValue(
                        text = formattedText,
                        selection = TextRange(formattedText.length)
                    )
                },
                shape = RoundedCornerShape(80.dp),
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = fontRoundedMedium,
                    textAlign = TextAlign.Center
                ),
                placeholder = {
                    Text(
                        text = "0",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colorResource(R.color.gl_orange),
                    unfocusedBorderColor = Color.Transparent,
                    cursorColor = colorResource(R.color.gl_orange)
                )
            )
            // Drawn after the text field inside the same Box, so the "ml" label sits over the
            // field's right edge.
            Text(
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 13.dp),
                text = "ml",
                color = colorResource(R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
            )
        }


        // Gap between the input field and the preset row.
        Spacer(Modifier.height(20.dp))

        /**
         * 预设饮水量
         */
        val waterValues = (loadWaterRecordOptions().map { "${it}ml" })
        // The preset row scrolls sideways, so any number of options fits on a narrow screen.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = GLDimens.pageMargin),
            horizontalArrangement = Arrangement.Absolute.spacedBy(10.dp),
            verticalAlignment = Alignment.Top, // 确保每个项的内容顶部对齐
        ) {
            // Each label is the option plus "ml"; on click the "ml" is removed and the rest parsed
            // back, so an option of 250 shows as "250ml" and submits 250 with the current time,
            // after hiding the keyboard.
            waterValues.forEach { item ->
                GLScaleClickable(
                    modifier = Modifier.height(40.dp),
                    onClick = {
                        val waterValue = item.replace("ml", "").toInt()
                        keyboardController?.hide()
                        onChooseValue(waterValue, timer.value)
                    },
                    content = {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .defaultMinSize(minWidth = 50.dp)
                                .background(Color(0xFF80BDFF), RoundedCornerShape(20.dp))
                        ) {
                            // Centered label with 10dp side padding; the Box's 50dp minimum width
                            // keeps short values tappable.
                            Text(
                                modifier = Modifier.align(Alignment.Center).padding(horizontal = 10.dp),
                                text = item,
                                color = Color.White,
                                fontFamily = fontRoundedMedium
                            )
                        }
                    }
                )
            }
        }

        // Bottom spacing below the preset row, above the navigation bar padding.
        Spacer(Modifier.height(40.dp))
    }

}

/**
 * Uses the default time and an empty subtitle with no-op callbacks, so the preview shows the
 * current time and no subtitle line.
 */
@Preview
@Composable
fun CustomWaterDialogPreview() {
    CustomWaterDialog(controller = WaterDialogController(), onClose = {  }, onChooseTime = {}, onChooseValue = {_,_->})
}
