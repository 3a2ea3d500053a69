/*
 * Shows a share sheet that renders caller-supplied content inside a branded card, captures that
 * card as a bitmap once it has been laid out, and offers Save and Share actions on the captured
 * image. The card is hosted in a classic View through AndroidView and ComposeView so that
 * drawToBitmap can read its pixels after layout. Saving goes through a storage-permission path: an
 * explanation dialog is shown the first time permission is missing, and requestPermission writes
 * the bitmap to the album only from its granted callback. Sharing hands the same bitmap to
 * ShareUtils.
 */
package emmo.golite.app.view.dialog

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.view.drawToBitmap
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.ShareUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLPrimaryButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.base.extensions.saveToAlbum

/**
 * Takes the content to render above the logo footer and a callback for the title bar's close icon;
 * both buttons read the card image captured after layout, and if no capture has happened yet, Save
 * shows no toast and Share does nothing.
 */
@Composable
fun ShareBottomSheet(
    shareContent: @Composable () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // Plain local rather than Compose state, so assigning the captured image here does not trigger
    // recomposition; the update lambda writes it, and the Save, Share and dialog handlers read it.
    var bitmap: Bitmap? = null
    // Remembered state that controls the storage explanation dialog at the bottom of this
    // function; only the Save path sets it to true.
    var showDialog by remember { mutableStateOf(false) }
    // The sheet takes 80% of the available height and lays out the title bar above a Box that
    // holds both the scrolling card and the button row.
    Column(
        modifier = Modifier
            .fillMaxWidth().fillMaxHeight(0.8f)
            .background(GLColor.bg_0d7).padding(top = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GLTitleBar(
            style = BackIconStyle.Close,
            title = stringResource(R.string.share),
            onBack = { onClose() }
        )

        // Box stacks its children, so the button row (aligned to the bottom) is drawn over the
        // scrolling column instead of being placed after it.
        Box(modifier = Modifier.padding(top = 10.dp).fillMaxSize(), Alignment.TopStart) {

            // The 100dp bottom padding lets the end of the card scroll clear of the overlaid
            // buttons: 50dp of row height plus 20dp of bottom padding is 70dp, which leaves 30dp
            // of gap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 30.dp, end = 30.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 100.dp)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Column(
                    modifier = Modifier.fillMaxWidth()
                        .border(1.dp, Color(0xFFEFEFE8), RoundedCornerShape(20.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The card is composed inside a ComposeView wrapped by AndroidView, which
                    // gives a real View whose pixels drawToBitmap can copy; the shareContent
                    // lambda is passed into this nested composition.
                    AndroidView(factory = {
                        ComposeView(context).apply {
                            setContent {
                                // Everything inside this Column is what ends up in the saved or
                                // shared image, including its background, padding and the logo
                                // footer.
                                Column(
                                    modifier = Modifier
                                        .background(GLColor.bg_0d7)
                                        .padding(start = 13.dp, top = 13.dp, end = 13.dp, bottom = 7.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Box(modifier = Modifier.fillMaxWidth()) {
                                        shareContent()
                                    }
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Footer with the app logo, name and description, drawn
                                        // into every captured image.
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            GLResImage(
                                                R.mipmap.ic_share_logo,
                                                modifier = Modifier.size(40.dp),
                                            )
                                            Column(
                                                modifier = Modifier.padding(start = 4.dp),
                                                verticalArrangement = Arrangement.Top,
                                                horizontalAlignment = Alignment.Start
                                            ) {
                                                // A zero line height with font padding disabled
                                                // keeps the two caption lines close together, next
                                                // to the 40dp logo.
                                                Text(
                                                    text = "GoLite",
                                                    fontFamily = fontRoundedHeavy,
                                                    fontSize = 16.sp,
                                                    color = colorResource(id = R.color.gl_black),
                                                    style = TextStyle(
                                                        lineHeight = 0.sp,
                                                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                                                    )
                                                )
                                                Spacer(modifier = Modifier.height(2.dp))
                                                Text(
                                                    text = stringResource(R.string.share_des),
                                                    fontSize = 11.sp,
                                                    color = colorResource(id = R.color.gl_black),
                                                    style = TextStyle(
                                                        lineHeight = 0.sp,
                                                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, update = { view ->
                        // Capture the rendered card as soon as it has a size
                        view.post {
                            // drawToBitmap requires a view that has been laid out, so the capture
                            // happens now only if the view has been measured to a non-zero size;
                            // otherwise it waits for layout.
                            if (view.isLaidOut && view.width > 0 && view.height > 0) {
                                bitmap = view.drawToBitmap()
                            } else {
                                // Waits for a layout pass that gives the view a real size; earlier
                                // passes with zero width or height are ignored and the listener
                                // stays attached.
                                view.addOnLayoutChangeListener(object :
                                    View.OnLayoutChangeListener {
                                    override fun onLayoutChange(
                                        v: View?,
                                        left: Int,
                                        top: Int,
                                        right: Int,
                                        bottom: Int,
                                        oldLeft: Int,
                                        oldTop: Int,
                                        oldRight: Int,
                                        oldBottom: Int
                                    ) {
                                        if (v != null && v.isLaidOut && v.width > 0 && v.height > 0) {
                                            // The listener removes itself before capturing, so
                                            // each registration produces at most one bitmap even
                                            // if layout changes again later.
                                            v.removeOnLayoutChangeListener(this)
                                            bitmap = v.drawToBitmap()
                                        }
                                    }
                                })
                            }
                        }
                    })
                }
            }
            Row(
                modifier = Modifier
                    .padding(start = 14.dp, end = 14.dp, bottom = 20.dp)
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .height(50.dp)
                    .align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Save button. Nothing happens when F.activity is null, because both the
                // permission check and the request need an activity.
                GLScaleClickable(
                    modifier = Modifier.weight(1f),
                    onClick = {
                        val activity = F.activity
                        if (activity != null) {
                            val granted = XXPermissions.isGranted(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            // Stored flag that defaults to true, so the explanation dialog appears
                            // only the first time storage permission is found missing.
                            val needShowDialog = MMKV.defaultMMKV()
                                .getBoolean("is_need_show_storage_dialog", true)
                            if (!granted) {
                                if (needShowDialog) {
                                    // The flag is cleared before the dialog opens, so even if the
                                    // user cancels it, the next Save click skips the dialog and
                                    // goes straight to the system request.
                                    MMKV.defaultMMKV().putBoolean("is_need_show_storage_dialog", false)
                                    showDialog = true
                                } else {
                                    requestPermission(bitmap)
                                }
                            } else {
                                // When permission is already granted, the save still goes through
                                // requestPermission, because the album write lives only in its
                                // onGranted callback.
                                requestPermission(bitmap)
                            }
                        }
                    },
                    content = {
                        GLPrimaryButton(
                            modifier = Modifier.fillMaxSize(),
                            unEnable = false,
                            hasBorder = true,
                            text = stringResource(R.string.save),
                            textStyle = TextStyle(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                color = colorResource(
                                    emmo.golite.app.R.color.colorPrimary
                                )
                            ),
                            backgroundColor = Color.White.copy(alpha = 0.2f),
                            resId = R.drawable.ic_save,
                            textHeight = 20.dp
                        )
                    }
                )
                Spacer(modifier = Modifier.width(16.dp))
                // Share button, which is ignored until a bitmap has been captured and an activity
                // is available.
                GLScaleClickable(modifier = Modifier.weight(1f), onClick = {
                    if (bitmap != null) {
                        val activity = F.activity
                        if (activity != null) {
                            // The bitmap is a var captured and changed inside lambdas, so Kotlin
                            // cannot smart-cast it after the null check; the non-null assertion
                            // relies on the check in the line above.
                            ShareUtils.shareBitmap(activity, bitmap!!)
                        }
                    }
                }, content = {
                    GLPrimaryButton(
                        modifier = Modifier.fillMaxSize(),
                        unEnable = false,
                        text = stringResource(R.string.share),
                        resId = R.drawable.ic_share,
                        textHeight = 20.dp
                    )
                })
            }
        }
    }

    // Explanation dialog shown before the first storage permission request. Dismissing it or
    // pressing Cancel only hides it; Confirm starts the request with whatever bitmap has been
    // captured so far.
    if (showDialog) {
        Dialog(
            onDismissRequest = { showDialog = false },
        ) {
            Surface(
                shape = MaterialTheme.shapes.medium, tonalElevation = 8.dp
            ) {
                GLContentDialog(
                    title = stringResource(R.string.request_permission),
                    content = stringResource(R.string.request_storage_permission),
                    onCancel = { showDialog = false },
                    onConfirm = {
                        requestPermission(bitmap)
                        showDialog = false
                    }
                )
            }
        }
    }

}

/**
 * Requests write-storage permission for the current activity and, once it is granted, saves the
 * given bitmap to the album and shows a toast. The bitmap is passed in when the call is made, so a
 * capture that completes afterwards is not used by this request.
 */
private fun requestPermission(bitmap: Bitmap?) {
    val activity = F.activity
    if (activity != null) {
        XXPermissions.with(activity)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                // A null bitmap is skipped by the safe call, so no file is written and no toast is
                // shown.
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    bitmap?.apply {
                        // The file name gets a millisecond timestamp so repeated saves produce
                        // distinct names; for example, 1700000000000 gives
                        // weight_data_1700000000000.jpg.
                        saveToAlbum(activity, "weight_data_" + System.currentTimeMillis() + ".jpg")
                        GlobalTopToast.showMessage(loadStringRes(R.string.image_saved))
                    }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                }
            })
    }
}

/**
 * With empty share content, the preview shows only the title bar, the card border with its logo
 * footer, and the two buttons.
 */
@Preview
@Composable
fun ShareBottomSheetPreview() {
    ShareBottomSheet(shareContent = {}, onClose = {})
}
