/*
 * Suspends while the graphics layer is rendered into an Android bitmap, then passes that bitmap to
 * requestPermission.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

private suspend fun shareBitmapPermission1(graphicsLayer: GraphicsLayer) {
    val imageBitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
    requestPermission(imageBitmap)
}
