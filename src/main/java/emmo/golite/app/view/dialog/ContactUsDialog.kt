/*
 * Draws the contact-us sheet as a Compose column: a close bar, a heading, a picture and a centred
 * description, then a section with two tappable rows. The email row copies the address to the
 * clipboard and shows a top toast confirming the copy. The second row passes a fixed profile link
 * to IntentUtils.openUrl. The component holds no state of its own, and dismissal is left to the
 * caller through onClose.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.utils.ClipUtils
import emmo.golite.app.utils.IntentUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.SettingIconTextItem

@Composable
fun ContactUsDialog(
    onClose: () -> Unit
) {
    // Context is captured here so the click lambdas below can use it outside composition, and it
    // is the key for their remember calls.
    val context = LocalContext.current
    // Children stack from the top and are centred horizontally, with 20.dp spacers between the
    // blocks.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(20.dp))
        // The back tap only forwards to onClose, so whether the dialog is visible is decided by
        // the caller.
        GLTitleBar(
            style = BackIconStyle.Close,
            onBack = { onClose() },
        )
        Text(
            text = stringResource(R.string.contact_us),
            color = colorGLBlack,
            fontWeight = FontWeight.Bold,
            fontSize = 23.sp,
        )
        Spacer(modifier = Modifier.height(20.dp))
        GLResImage(
            R.mipmap.ic_contact_us,
            modifier = Modifier.width(140.dp),
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The 40.dp side padding makes the centred text wrap narrower than the full width.
        Text(
            text = stringResource(R.string.contact_description),
            color = colorGLBlack50,
            fontWeight = FontWeight.W600,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 17.sp,
            modifier = Modifier.padding(horizontal = 40.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        SectionColumn(
            modifier = Modifier.padding(horizontal = GLDimens.pageMargin),
        ) {
            SettingIconTextItem(
                0,
                title = stringResource(R.string.email),
                subTitle = stringResource(R.string.gl_email),
                onClick = remember(context) {
                    {
                        // Strings are read through loadStringRes here because stringResource is
                        // composable and cannot run inside a click handler.
                        ClipUtils.putClip(context, loadStringRes(R.string.gl_email))
                        GlobalTopToast.showMessage(loadStringRes(R.string.copied_to_clipboard))
                    }
                }
            )
            // The subtitle is a literal rather than a string resource, so it is the same in every
            // locale.
            SettingIconTextItem(
                0,
                title = stringResource(R.string.xiaohongshu),
                subTitle = "GoLite",
                onClick = remember(context) {
                    {
                        IntentUtils.openUrl(
                            context,
                            "https://www.xiaohongshu.com/user/profile/000000000000000000000000"
                        )
                    }
                }
            )
        }
        // The navigation-bar inset is added on top of the 30.dp height, so the last row stays
        // above the system bar.
        Spacer(
            modifier = Modifier
                .navigationBarsPadding()
                .height(30.dp)
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ContactUsDialogPreview() {
    // The preview passes a no-op onClose, so the close button does nothing here.
    ContactUsDialog(
        onClose = { },
    )
}
