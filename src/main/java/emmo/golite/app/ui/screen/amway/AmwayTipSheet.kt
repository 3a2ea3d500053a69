/*
 * Shows the result of an AmwayInfo review inside a bottom sheet. An approved record shows its
 * redemption code and a link that copies it. Any other status shows the fail reason. The title
 * bar's back action and the bottom confirm button both call onDismiss, so the caller decides how
 * the sheet closes. The two previews each open a CustomBottomSheet with show set to true.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.net.result.AmwayInfo
import emmo.golite.app.utils.GLUtil
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.GLDialogBottomConfirmButton
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun AmwayTipSheetContent(
    amwayInfo: AmwayInfo,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Review status "2" marks an approved submission
    val isApproved = amwayInfo.reviewStatus == "2"
    // The strings are resolved here, during composition, because stringResource is composable and
    // cannot be called inside the non-composable clickable lambda below.
    val copyCodeText = stringResource(R.string.amway_copy_code)
    val noReasonText = stringResource(R.string.amway_no_reason)
    val codeCopiedText = stringResource(R.string.amway_code_copied)

    GLBackground(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = GLDimens.titleTopMargin)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the title changes with the status. The back action always calls onDismiss,
            // whatever the outcome.
            GLTitleBar(
                title = if (isApproved) stringResource(R.string.amway_approved)
                else stringResource(R.string.amway_rejected),
                onBack = onDismiss
            )
            Spacer(Modifier.height(24.dp))

            if (isApproved) {
                // An empty redemption code is shown as a single "-" so the large bold line never
                // collapses to zero height.
                val code = amwayInfo.redemptionCode
                Text(
                    text = if (code.isEmpty()) "-" else code,
                    color = Color(0xFF573000),
                    fontSize = 42.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                            append(copyCodeText)
                        }
                    },
                    modifier = Modifier
                        .padding(top = 5.dp)
                        .clickable {
                            // Calls the feedback helper first, then writes to the clipboard, then
                            // shows a top toast using the string resolved earlier.
                            GLUtil.vibratorAndSound(F.app)
                            // This copies the raw redemptionCode, not the displayed text, so an
                            // empty code puts an empty string on the clipboard rather than "-".
                            clipboard.setText(AnnotatedString(amwayInfo.redemptionCode))
                            GlobalTopToast.showMessage(codeCopiedText)
                        },
                    color = Color(0xFFD39B3E),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            } else {
                // Any status other than "2" falls into this branch and reads failReason. An empty
                // reason is replaced by the localized no-reason text.
                val reason = amwayInfo.failReason
                // Horizontal padding keeps long reason text off the sheet edges when it wraps.
                Text(
                    text = if (reason.isEmpty()) noReasonText else reason,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color(0xFF847D73),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W600,
                )
            }

            // A fixed 100 dp gap separates the content from the button, whichever branch was
            // shown.
            Spacer(Modifier.height(100.dp))
            // The confirm button does the same as the title bar's back action and only dismisses.
            GLDialogBottomConfirmButton(onClick = onDismiss)
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Preview(showBackground = true)
@Composable
fun AmwayTipSheetApprovedPreview() {
    // A no-op onDismiss with show set to true keeps the preview sheet open without any host state.
    CustomBottomSheet(
        show = true,
        onDismiss = {},
    ) {
    }
}

@Preview(showBackground = true)
@Composable
fun AmwayTipSheetRejectedPreview() {
    CustomBottomSheet(
        show = true,
        onDismiss = {},
    ) {
    }
}
