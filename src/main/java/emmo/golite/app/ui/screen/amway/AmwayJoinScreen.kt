/*
 * Lets the user enter a work link, pick one screenshot and submit both through AmwayViewModel,
 * which holds all of the screen's state. The text field and the screenshot tile only forward input
 * to the model. The tile opens a one-photo album picker and passes the chosen path to
 * uploadAndSetPic. The tile then shows an add icon or the uploaded picUrl, and a spinner while
 * isUploading is set. Submitting checks the link and picture before calling submit(). A one-time
 * collector on submitSuccessEvent shows a toast, hides the keyboard and leaves the screen. The
 * title bar's segmented control sets platformIndex, which also picks the divider colour.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.GLUtil
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLSegmented
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.easyphotos.EasyPhotos
import emmo.golite.app.view.easyphotos.GlideEngine
import emmo.golite.app.view.easyphotos.callback.SelectCallback
import emmo.golite.app.view.easyphotos.models.album.entity.Photo
import emmo.golite.app.viewmodel.AmwayViewModel

//加入页：提交作品链接与截图
@Composable
fun AmwayJoinScreen(model: AmwayViewModel = viewModel()) {
    // Preview mode has no real navigation host, so a local controller is remembered there; at
    // runtime the app-provided controller is used.
    val navController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // The keyboard controller can be null, which is why it is called with a safe call after a
    // successful submit.
    val keyboardController = LocalSoftwareKeyboardController.current
    val colorBackground = Color(0xFFFFFEF4)
    //分隔线颜色
    val colorRed = Color(if (model.platformIndex == 0) 0xFFFF6363 else 0xFF4B4747)
    //文本框背景色
    val colorFieldBg = Color(0xF3EFD0).copy(alpha = 0.58f)
    // Strings are resolved here because stringResource is composable and cannot be called inside
    // the click lambdas or the coroutine below.
    val submitSuccessMsg = stringResource(R.string.amway_submit_success)
    val enterLink = stringResource(R.string.amway_enter_link)
    val uploadScreenshot = stringResource(R.string.amway_upload_screenshot)
    val amwayWorkLink = stringResource(R.string.amway_work_link)
    val amwayWorkLinkHint = stringResource(R.string.amway_work_link_hint)
    val amwayScreenshot = stringResource(R.string.amway_screenshot)
    val submit = stringResource(R.string.amway_submit)

    // Keying on Unit starts collection once for the screen's time in composition, so recomposition
    // does not restart it; leaving composition cancels it.
    LaunchedEffect(Unit) {
        model.submitSuccessEvent.collect {
            GlobalTopToast.showMessage(submitSuccessMsg)
            keyboardController?.hide()
            // Popping the back stack closes this screen after every success event.
            navController.popBackStack()
        }
    }

    // The Box layers the title bar over the column, and the column's 50dp top padding keeps its
    // content below that bar.
    Box(Modifier.fillMaxSize().background(colorBackground)) {
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(top = 50.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(30.dp))
            // A 0.5dp-high Spacer serves as the divider line, inset 24dp on each side; its colour
            // is one value for platformIndex 0 and another for any other index.
            Spacer(
                Modifier.padding(horizontal = 24.dp).fillMaxWidth().height(0.5.dp)
                    .background(colorRed)
            )
            Spacer(Modifier.height(25.dp))

            //作品链接
            SectionTitle(amwayWorkLink, Modifier.padding(start = 25.dp))
            // The text comes from model.workLink and every edit goes back through updateWorkLink,
            // so the model is the only source of the link text.
            GLOutlinedTextField(
                text = model.workLink,
                onTextChange = { model.updateWorkLink(it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp).height(62.dp),
                placeholder = amwayWorkLinkHint,
                backgroundColor = colorFieldBg
            )
            Spacer(Modifier.height(25.dp))

            //作品截图
            SectionTitle(amwayScreenshot, Modifier.padding(start = 25.dp))
            // Taps are ignored while an upload is running, so a second pick cannot start over an
            // unfinished one.
            Box(
                modifier = Modifier.padding(start = 12.dp, top = 8.dp)
                    .size(160.dp).clip(RoundedCornerShape(32.dp))
                    .background(colorFieldBg).glScaleClick {
                        if (model.isUploading) return@glScaleClick
                        GLUtil.vibratorAndSound(F.app)
                        // The album opens only when an activity is available; with none, a tap
                        // gives feedback and nothing else.
                        F.activity?.let { act ->
                            EasyPhotos.createAlbum(
                                act,
                                false,
                                false,
                                GlideEngine.getInstance()
                            )
                                .setFileProviderAuthority(F.app.packageName + ".FileProvider")
                                .setCount(1)
                                .start(object : SelectCallback() {
                                    override fun onResult(
                                        photos: java.util.ArrayList<Photo>, isOriginal: Boolean
                                    ) {
                                        // setCount(1) caps the pick at one photo, so only the
                                        // first path is uploaded; an empty result is ignored.
                                        if (photos.isNotEmpty()) model.uploadAndSetPic(photos[0].path)
                                    }

                                    // Cancelling the picker leaves the current picture as it was.
                                    override fun onCancel() {}
                                })
                        }
                    }
            ) {
                // An empty picUrl shows the add icon; any other value shows the image cropped to
                // 144dp with a delete button at the top end that calls deletePic.
                if (model.picUrl.isEmpty()) {
                    GLResImage(
                        R.mipmap.ic_inner_add, modifier = Modifier.size(48.dp).align(Alignment.Center), color = Color(0xFFDCD9BE)
                    )
                } else {
                    GLImage(
                        model.picUrl,
                        scale = ContentScale.Crop,
                        modifier = Modifier.padding(8.dp).clip(RoundedCornerShape(24.dp)).size(144.dp)
                    )
                    //右上角删除
                    GLScaleImageButton(
                        R.mipmap.ic_delete, Modifier.padding(8.dp).size(25.dp).align(Alignment.TopEnd)
                    ) { model.deletePic() }
                }
                //上传中loading
                if (model.isUploading) {
                    // The spinner is drawn last, so it sits centred on top of either the icon or
                    // the image.
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp).align(Alignment.Center),
                        color = Color(0xFFFCA943),
                        strokeWidth = 3.dp
                    )
                }
            }

            // The weighted Spacer takes all remaining height, pushing the submit button to the
            // bottom.
            Spacer(modifier = Modifier.weight(1f))
            //提交
            BottomActionButton(
                text = submit,
                enabled = !model.isSubmitting && !model.isUploading,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp)
                    .width(180.dp)
            ) {
                // Feedback plays before validation; checks run link first, so with both fields
                // empty only the enter-link toast shows and submit is not called.
                GLUtil.vibratorAndSound(F.app)
                if (model.workLink.isBlank()) {
                    GlobalTopToast.showMessage(enterLink)
                    return@BottomActionButton
                }
                if (model.picUrl.isBlank()) {
                    GlobalTopToast.showMessage(uploadScreenshot)
                    return@BottomActionButton
                }
                // Submit does not navigate here; success arrives through submitSuccessEvent, which
                // the collector above handles.
                model.submit()
            }
        }
        // The title bar is declared after the column so it draws on top; its close icon pops back
        // without submitting.
        GLTitleBar(
            modifier = Modifier.statusBarsPadding(),
            style = BackIconStyle.Close,
            onBack = { navController.popBackStack() },
            customCenter = {
                val platforms = listOf("小红书", "抖音")
                GLSegmented(
                    platforms, model.platformIndex, unselectedBgColor = Color(0xFFFEF8E7), selectedBgColor = Color(0xFFFFDC79),
                    onSelected = { model.updatePlatform(it) }
                )
            }
        )
    }
    // The dialog's visibility follows isSubmitting alone, since its dismiss handler does nothing;
    // its message is the submit label followed by three dots.
    LoadingDialog(visible = model.isSubmitting, message = submit + "...", onDismissRequest = {})
}

/**
 * The preview uses the default viewModel() and the inspection-mode navigation controller chosen
 * inside AmwayJoinScreen.
 */
@Preview
@Composable
fun AmwayJoinScreenPreview() {
    GLBackground(modifier = Modifier.fillMaxSize()) {
        AmwayJoinScreen()
    }
}
