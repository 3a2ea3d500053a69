/*
 * Captures a graphics layer as a bitmap and stores it in state before opening the share dialog, so
 * the image is ready when the dialog shows.
 */
package emmo.golite.app.ui.screen.home

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

suspend fun shareScreenshot(
    graphicsLayer: GraphicsLayer,
    screenShot: MutableState<ImageBitmap?>,
    isShowShareDialog: MutableState<Boolean>
) {
    val imageBitmap = graphicsLayer.toImageBitmap()
    val androidBitmap = imageBitmap.asAndroidBitmap()
    // Copying gives an immutable ARGB_8888 bitmap that is separate from the layer's own bitmap.
    val skiaBitmap = androidBitmap.copy(Bitmap.Config.ARGB_8888, false)
    screenShot.value = skiaBitmap.asImageBitmap()
    isShowShareDialog.value = true
}
