/*
 * Reacts to the photo picker's result by loading the first chosen photo. It then runs the same
 * sticker, upload and recognition steps as runStickerPipeline inside a coroutine launched on the
 * given scope. Progress and results go out through shared MutableState values that the UI
 * observes. Any failure other than cancellation clears the working flag and shows an error toast.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import emmo.golite.app.R
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.easyphotos.callback.SelectCallback
import emmo.golite.app.view.easyphotos.models.album.entity.Photo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StickerSelectCallback(
    private val scope: CoroutineScope,
    private val context: Context,
    private val createSticker: suspend (Bitmap) -> Bitmap,
    private val isWorking: MutableState<Boolean>,
    private val loadingMessage: MutableState<String>,
    private val capturedBitmap: MutableState<Bitmap?>,
    private val generatedSticker: MutableState<Bitmap?>,
    private val uploadSticker: suspend (Bitmap) -> String,
    private val recognizeWithUrl: suspend (String, String?) -> Unit,
    private val uploadedImageUrl: MutableState<String?>
) : SelectCallback() {
    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
        // An empty selection returns before the working flag is set, so no loading state appears.
        if (photos.isEmpty()) return
        scope.launch {
            isWorking.value = true
            loadingMessage.value = context.getString(R.string.ai_analyzing)
            try {
                // Only the first photo is used, and any others in the list are ignored.
                val photoPath = photos[0].path
                val bitmap = decodeSampledBitmap(photoPath)
                // A failed decode ends the coroutine early and clears the working flag, so the
                // loading indicator does not stay on.
                if (bitmap == null) {
                    isWorking.value = false
                    GlobalTopToast.showMessage(context.getString(R.string.failed_to_load_image))
                    return@launch
                }
                capturedBitmap.value = bitmap

                val sticker = createSticker(bitmap)
                generatedSticker.value = sticker

                val uploadResult = uploadImage(context, bitmap, Bitmap.CompressFormat.JPEG)
                uploadResult.getOrNull()?.let { originalUrl ->
                    uploadedImageUrl.value = originalUrl
                    val stickerUrl = uploadSticker(sticker)
                    recognizeWithUrl(originalUrl, stickerUrl)
                }
                uploadResult.exceptionOrNull()?.let { error ->
                    isWorking.value = false
                    GlobalTopToast.showMessage(error.message ?: "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25")
                }
            } catch (e: Exception) {
                // CancellationException is a subclass of Exception, so it is rethrown here to let
                // the coroutine cancel instead of showing an error toast.
                if (e is CancellationException) throw e
                isWorking.value = false
                GlobalTopToast.showMessage(context.getString(R.string.failed_to_load_image_with_error, e.message ?: ""))
            }
        }
    }

    override fun onCancel() {}
}
