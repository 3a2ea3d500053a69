package emmo.golite.app.ui.screen.home

import android.content.Context
import android.graphics.Bitmap

import emmo.golite.app.utils.ForegroundStickerProcessor

import kotlinx.coroutines.CoroutineScope

class CreateStickerAction(
    private val context: Context,
    private val bitmap: Bitmap
) {
    /**
     * Returns the bitmap from ForegroundStickerProcessor.createSticker, running on the caller's
     * thread; the source bitmap stands in when no sticker could be cut out.
     */
    operator fun invoke(scope: CoroutineScope): Bitmap {

        return ForegroundStickerProcessor.createSticker(
            context,
            bitmap
        ) ?: bitmap
    }


}
