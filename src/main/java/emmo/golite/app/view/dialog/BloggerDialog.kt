/*
 * Renders a full-width, top-aligned column with the blogger collaboration content: a close bar, a
 * heading, an image, a centered description, and a section with two contact rows. The composable
 * holds no state of its own. Closing is left to the caller through onClose. Tapping the email row
 * copies the address to the clipboard and shows a toast, while the second row hands a profile link
 * to IntentUtils.openUrl.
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

/**
 * 博主合作对话框
 */

@Composable
fun BloggerDialog(onClose: () -> Unit) {
    // Read once during composition, because the click lambdas below run outside composition, where
    // LocalContext.current cannot be read.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(20.dp))
        GLTitleBar(style = BackIconStyle.Close, onBack = {
            onClose.invoke()
        })
        Text(
            text = stringResource(R.string.blogger_collaboration),
            color = colorGLBlack,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(20.dp))
        GLResImage(
            R.mipmap.ic_blogger,
            modifier = Modifier.width(140.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.blogger_collaboration_description),
            modifier = Modifier.padding(horizontal = 40.dp),
            color = colorGLBlack50,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
            lineHeight = 17.sp
        )
        Spacer(modifier = Modifier.height(20.dp))
        SectionColumn(modifier = Modifier.padding(horizontal = GLDimens.pageMargin)) {
            SettingIconTextItem(
                0,
                stringResource(R.string.email), stringResource(R.string.gl_email)
            ) {
                // loadStringRes is used instead of stringResource because stringResource is
                // composable and can't be called inside this click lambda. The same gl_email
                // resource is shown and copied, so the displayed and copied addresses always
                // match.
                ClipUtils.putClip(context, loadStringRes(R.string.gl_email))
                GlobalTopToast.showMessage(loadStringRes(R.string.copied_to_clipboard))
            }
            SettingIconTextItem(
                0,
                stringResource(R.string.xiaohongshu), "GoLite"
            ) {
                // The display text "GoLite" is a fixed literal rather than a resource, so it is
                // not localized. The link opens through the context captured above.
                IntentUtils.openUrl(context, "https://www.xiaohongshu.com/user/profile/000000000000000000000000")
            }
        }
        // navigationBarsPadding is applied before height, so the total gap is the navigation bar
        // inset plus 30.dp. This keeps the last row clear of the system bar.
        Spacer(
          modifier = Modifier
            .navigationBarsPadding()
            .height(30.dp)
        )
    }
}

/**
 * Passes a no-op onClose, so the close button does nothing in the preview.
 */
@Preview()
@Composable
fun BloggerDialogPreview() {
    BloggerDialog(onClose = {})
}
