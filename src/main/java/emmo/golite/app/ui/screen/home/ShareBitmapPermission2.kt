/*
 * Converts the layer to an Android bitmap through a suspending capture and hands the result to
 * requestPermission, with nothing else done.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

private suspend fun shareBitmapPermission2(graphicsLayer: GraphicsLayer) {
    val imageBitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
    requestPermission(imageBitmap)
}
