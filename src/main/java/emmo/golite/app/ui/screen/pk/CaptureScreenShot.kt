/*
 * Renders a Compose graphics layer to a bitmap, keeps a copy in the given state and opens a global
 * share bottom sheet that displays it.
 */
package emmo.golite.app.ui.screen.pk

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.ShareBottomSheet
import emmo.golite.base.view.CustomBottomSheet

internal suspend fun captureScreenShot(
    layer: GraphicsLayer,
    screenShot: MutableState<ImageBitmap?>
) {
    // 截取图片
    val bitmap = layer.toImageBitmap()
    val androidBitmap = bitmap.asAndroidBitmap()
    // Copies to ARGB_8888 with mutable set to false, giving a new immutable bitmap separate from
    // the one the layer produced.
    val copiedBitmap = androidBitmap.copy(Bitmap.Config.ARGB_8888, false)
    // 保存截图
    screenShot.value = copiedBitmap.asImageBitmap()

    //显示分享Dialog
    var dialogItem: GlobalDialogItem? = null
    // The lambdas capture the variable, not its value, so closing the sheet dismisses whatever
    // item show returns.
    dialogItem = GlobalDialog.show { dialogCtx ->
        CustomBottomSheet(
            dialogCtx,
            onDismiss = {
                GlobalDialog.dismiss(dialogItem)
            }
        ) {
            ShareBottomSheet(
                shareContent = {
                    if (screenShot.value != null) {
                        Image(screenShot.value!!, "")
                    }
                },
                onClose = {
                    GlobalDialog.dismiss(dialogItem)
                }
            )
        }
    }
}
