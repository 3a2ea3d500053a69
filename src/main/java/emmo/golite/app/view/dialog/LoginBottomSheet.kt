/*
 * Shows a bottom sheet where the user enters a phone number and a verification code to log in,
 * bind or rebind, depending on mode. The typed text and two shake flags are local remembered
 * state. The caller owns visibility, the countdown and what the buttons do. Each button first
 * checks that the fields it needs are non-empty; if one is empty, that field shakes and no
 * callback runs. Two previews render the idle state and the counting-down state.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.base.view.CustomBottomSheet

/**
 * visible goes straight to CustomBottomSheet's show flag, mode picks the title and button label,
 * and countdown drives the send-code button. The callbacks get the raw field text: there is no
 * trimming or format check beyond non-empty, so a phone made only of spaces passes.
 */
@Composable
fun PhoneLoginBottomSheet(
    visible: Boolean,
    mode: PhoneLoginMode = PhoneLoginMode.LOGIN,
    countdown: Int = 0,
    onDismiss: () -> Unit,
    onLoginClick: (phone: String, code: String) -> Unit,
    onSendCodeClick: (phone: String) -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the text is lost when this composable
    // leaves composition or the activity is recreated.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Shake flags are set true to start an animation and reset in onAnimationEnd. Without the
    // reset, a second invalid tap would write true over true and cause no state change, so no new
    // shake.
    var isPhoneShake by remember { mutableStateOf(false) }
    // Only the main button sets this flag. The send-code button checks the phone field alone.
    var isCodeShake by remember { mutableStateOf(false) }

    CustomBottomSheet(
        show = visible,
        onDismiss = onDismiss,
    ) {
        // imePadding lifts the sheet above the soft keyboard so the fields and button stay visible
        // while typing. The clip rounds only the top corners to match a sheet rising from the
        // bottom.
        GLBackground(modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .imePadding()) {
            // navigationBarsPadding keeps the main button clear of the system navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 20.dp)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(10.dp))
                // This when has no else branch, so a new PhoneLoginMode value must be handled here
                // and in the button label below before it compiles.
                GLTitleBar(
                    style = BackIconStyle.Close,
                    title = when (mode) {
                        PhoneLoginMode.LOGIN -> stringResource(id = R.string.phone_number_login)
                        PhoneLoginMode.BIND -> stringResource(id = R.string.bind_phone_number)
                        PhoneLoginMode.REBIND -> stringResource(id = R.string.rebind_phone_number)
                    },
                    onBack = onDismiss
                )

                Spacer(modifier = Modifier.height(10.dp))

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(id = R.string.your_phone_number),
                        fontSize = 15.sp,
                        color = colorResource(id = R.color.gl_black_40),
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The Phone keyboard type only chooses the on-screen keyboard. onTextChange
                    // accepts any text, including pasted letters.
                    GLOutlinedTextField(
                        text = phone,
                        placeholder = stringResource(id = R.string.hint_input_phone_number),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .shake(isPhoneShake, onAnimationEnd = {
                                isPhoneShake = false
                            }),
                        onTextChange = {
                            phone = it
                        },
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.verification_code),
                            fontSize = 15.sp,
                            color = colorResource(id = R.color.gl_black_40),
                            fontWeight = FontWeight.Bold
                        )
                        // The weighted spacer takes all leftover width, pushing the send-code
                        // button to the end of the row.
                        Spacer(modifier = Modifier.weight(1f))

                        // Modifier order matters here. The clip comes before background and
                        // clickable so the fill and ripple follow the rounded shape, and padding
                        // comes after clickable so the padded area is also touchable. With
                        // countdown = 120 the button is grey and not clickable. With countdown at
                        // 0 or below it is black, clickable and labelled in orange.
                        Box(contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .clip(shape = RoundedCornerShape(20.dp))
                                .background(if (countdown > 0) colorResource(id = R.color.gl_black_5) else colorGLBlack)
                                .clickable(enabled = countdown <= 0) {
                                    // An empty phone shakes its field and skips the callback. This
                                    // composable never starts or decrements the countdown itself,
                                    // so the caller must raise countdown after onSendCodeClick to
                                    // disable the button.
                                    if (phone.isEmpty()) {
                                        isPhoneShake = true
                                        return@clickable
                                    }
                                    onSendCodeClick(phone)
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp)) {
                            Text(
                                text = if (countdown > 0) {
                                    // The remaining seconds are passed as the format argument, so
                                    // countdown = 120 fills the resource's placeholder with 120.
                                    stringResource(R.string.resend_code_after_seconds, countdown)
                                } else {
                                    stringResource(id = R.string.send_verification_code)
                                },
                                fontSize = 12.sp,
                                color = colorResource(id = if (countdown > 0) R.color.gl_black_40 else R.color.gl_orange),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))
                    // The Number keyboard is only a hint, and the code's length is not checked
                    // here.
                    GLOutlinedTextField(
                        text = code,
                        placeholder = stringResource(id = R.string.hint_input_verification_code),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .shake(isCodeShake, onAnimationEnd = {
                                isCodeShake = false
                            }),
                        onTextChange = {
                            code = it
                        },
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                    // Phone is checked before code, so only one field shakes per tap. For example,
                    // if both are empty, only the phone shakes; if the phone is filled and the
                    // code is empty, the code shakes. Unlike the send-code button, this one is not
                    // disabled by the countdown.
                    GLScaleClickable(onClick = {
                        if (phone.isEmpty()) {
                            isPhoneShake = true
                            return@GLScaleClickable
                        }
                        if (code.isEmpty()) {
                            isCodeShake = true
                            return@GLScaleClickable
                        }
                        onLoginClick(phone, code)
                    }) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(0.5f)
                                .height(55.dp)
                                .background(colorGLBlack, RoundedCornerShape(30.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = when (mode) {
                                    PhoneLoginMode.LOGIN -> stringResource(id = R.string.login)
                                    // Bind and rebind share one label, so mode only tells them
                                    // apart in the title.
                                    PhoneLoginMode.BIND, PhoneLoginMode.REBIND -> stringResource(id = R.string.bind)
                                },
                                color = colorResource(id = R.color.gl_orange),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Uses the defaults: LOGIN mode and countdown 0, so the send button shows as enabled. All
 * callbacks do nothing.
 */
@Preview
@Composable
fun PhoneLoginBottomSheetPreview() {
    Surface {
        PhoneLoginBottomSheet(
            visible = true,
            onDismiss = {},
            onLoginClick = { _, _ -> },
            onSendCodeClick = {}
        )
    }
}

/**
 * A countdown of 120 shows the greyed, disabled resend label with the seconds filled in.
 */
@Preview
@Composable
fun PhoneLoginBottomSheetCountdownPreview() {
    Surface {
        PhoneLoginBottomSheet(
            visible = true,
            countdown = 120,
            onDismiss = {},
            onLoginClick = { _, _ -> },
            onSendCodeClick = {}
        )
    }
}
