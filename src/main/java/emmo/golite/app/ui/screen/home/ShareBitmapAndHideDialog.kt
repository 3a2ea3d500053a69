/*
 * Captures the graphics layer as an Android bitmap and passes it to requestPermission. It then
 * closes the dialog by setting showDialog to false.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

private suspend fun shareBitmapAndHideDialog(
    graphicsLayer: GraphicsLayer,
    showDialog: MutableState<Boolean>
) {
    val imageBitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
    requestPermission(imageBitmap)
    // This line runs only after the capture and requestPermission have both returned, so an
    // exception in either one leaves the dialog open.
    showDialog.value = false
}
