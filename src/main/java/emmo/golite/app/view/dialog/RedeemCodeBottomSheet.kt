/*
 * Shows a bottom sheet where the user types a redeem code and submits it, shaking the text field
 * instead of submitting when it is empty. The caller controls whether the sheet is shown and what
 * closing does. The typed text and the shake flag are remembered state inside this composable. The
 * field displays and updates the text. The button's handler reads the text when tapped and either
 * sets the shake flag or passes the text to onRedeemClick.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.extensions.shake
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.base.view.CustomBottomSheet

/**
 * onRedeemClick gets the text exactly as typed. Only a zero-length string is blocked, so a value
 * such as "  " is forwarded.
 */
@Composable
fun RedeemCodeBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    onRedeemClick: (String) -> Unit
) {
    // The field shows this value and each edit writes back to it. It starts empty, which is the
    // case the button rejects.
    val code = remember { mutableStateOf("") }
    // Reset to false in onAnimationEnd so a later empty submit changes the state again and replays the
    // shake.
    val shakeTrigger = remember { mutableStateOf(false) }

    // Both visible and onDismiss are passed straight through, so opening and closing are driven by
    // the caller.
    CustomBottomSheet(
        show = visible,
        onDismiss = onDismiss
    ) {
        // Because imePadding is on the background, the whole sheet moves up above the keyboard and
        // the field and button stay visible while typing. Only the top corners are rounded.
        GLBackground(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .imePadding()
        ) {
            // navigationBarsPadding keeps the button clear of the system navigation bar, and the
            // 20dp bottom padding is added on top of that inset.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 20.dp)
                    .navigationBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(10.dp))

                // 標題列
                GLTitleBar(
                    title = stringResource(R.string.vip_redeem_code),
                    style = BackIconStyle.Close,
                    onBack = onDismiss
                )

                Spacer(modifier = Modifier.height(10.dp))

                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.vip_redeem_code_label),
                        modifier = Modifier.fillMaxWidth(),
                        color = colorResource(R.color.gl_black_40),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // When shakeTrigger turns true, the shake modifier plays an animation, then
                    // its end callback clears the flag.
                    GLOutlinedTextField(
                        text = code.value,
                        placeholder = stringResource(R.string.vip_redeem_code_hint),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .shake(
                                trigger = shakeTrigger.value,
                                onAnimationEnd = { shakeTrigger.value = false }
                            ),
                        onTextChange = { code.value = it },
                    )

                    Spacer(modifier = Modifier.height(32.dp))

                    // 兌換按鈕
                    val onClick = remember(onRedeemClick) {
                        {
                            // The handler is remembered and keyed only on onRedeemClick, but it
                            // still sees the latest text. It reads code.value from the state
                            // object at tap time instead of keeping a copy.
                            if(code.value.isEmpty()) {
                                // A tap while a shake is still running writes true over true. That
                                // is no change, so the animation does not restart.
                                shakeTrigger.value = true
                            } else {
                                // Non-empty text such as "ABC123" is forwarded unchanged. The
                                // field is not cleared here.
                                onRedeemClick(code.value)
                            }
                        }
                    }
                    // Passing the remembered handler gives the clickable the same lambda across
                    // recompositions as long as onRedeemClick does not change.
                    GLScaleClickable(
                        onClick = onClick
                    ) {
                        Text(
                            text = stringResource(R.string.vip_redeem),
                            color = colorResource(R.color.gl_white)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the sheet open with no-op callbacks.
 */
@Preview
@Composable
fun RedeemCodeBottomSheetPreview() {
    RedeemCodeBottomSheet(
        visible = true,
        onDismiss = {},
        onRedeemClick = {}
    )
}
