/*
 * Turns a bitmap into a sticker and publishes it, then uploads the source as JPEG, reporting
 * progress through the shared MutableState values. A successful upload is followed by the sticker
 * upload and by recognition with both URLs. A failed upload clears the working flag and shows a
 * toast.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import emmo.golite.app.R
import emmo.golite.app.view.GlobalTopToast

internal suspend fun runStickerPipeline(
    context: Context,
    createSticker: suspend (Bitmap) -> Bitmap,
    bitmap: Bitmap,
    isWorking: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    generatedSticker: MutableState<Bitmap?>,
    uploadSticker: suspend (Bitmap) -> String,
    recognizeWithUrl: suspend (String, String?) -> Unit,
    uploadedImageUrl: MutableState<String?>
) {
    isWorking.value = true
    loadingMessage.value = context.getString(R.string.ai_analyzing)
    val sticker = createSticker(bitmap)
    generatedSticker.value = sticker

    val uploadResult = uploadImage(context, bitmap, Bitmap.CompressFormat.JPEG)
    val originalUrl = uploadResult.getOrNull()
    // A Result is either a success or a failure, so exactly one of this block and the error block
    // below runs.
    if (originalUrl != null) {
        uploadedImageUrl.value = originalUrl
        val stickerUrl = uploadSticker(sticker)
        recognizeWithUrl(originalUrl, stickerUrl)
    }
    uploadResult.exceptionOrNull()?.let { error ->
        isWorking.value = false
        GlobalTopToast.showMessage(error.message ?: "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25")
    }
}
