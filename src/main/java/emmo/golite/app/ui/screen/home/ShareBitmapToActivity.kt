/*
 * Suspends to capture the graphics layer as an Android bitmap, then gives it to
 * ShareUtils.shareBitmap together with F.activity.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

import emmo.golite.app.F
import emmo.golite.app.utils.ShareUtils

/** 截取图层的 Bitmap，通过当前 Activity 分享 */
private suspend fun shareBitmapToActivity(graphicsLayer: GraphicsLayer) {
    val imageBitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
    // When F.activity is null, the captured bitmap is dropped and nothing is shared, with no error
    // raised.
    F.activity?.let { ShareUtils.shareBitmap(it, imageBitmap) }
}
