/*
 * Handles photos chosen in the album picker. Inside a coroutine, it compresses and uploads each
 * photo and appends the returned URLs to the images already shown. It then gives the whole list to
 * MealViewModel. The loading flag stays on for the entire upload loop.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import emmo.golite.app.utils.GLUploadHelper
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.easyphotos.callback.SelectCallback
import emmo.golite.app.view.easyphotos.models.album.entity.Photo
import emmo.golite.app.viewmodel.MealViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MealPhotoSelectCallback(
    private val scope: CoroutineScope,
    private val mealViewModel: MealViewModel,
    private val imageList: State<List<String>>,
    private val showLoading: MutableState<Boolean>,
) : SelectCallback() {
    override fun onResult(
        photos: ArrayList<Photo>,
        isOriginal: Boolean,
    ) {
        scope.launch {
            // This copy is built on the existing images, and the view model only receives it after
            // every upload has succeeded.
            val imageUrls = imageList.value.toMutableList()
            showLoading.value = true
            // Upload the selected photos one by one; stop at the first failure
            for (photo in photos) {
                val result = GLUploadHelper.compressUploadImage(photo.path)
                if (result.isSuccess) {
                    imageUrls.add(result.url)
                } else {
                    GlobalTopToast.showMessage(result.error)
                    showLoading.value = false
                    // Returning here leaves the view model unchanged, so URLs from uploads that
                    // finished before the failure are discarded.
                    return@launch
                }
            }
            mealViewModel.setImageList(imageUrls)
            showLoading.value = false
        }
    }

    /**
     * Cancelling the picker leaves the images and the loading state as they are.
     */
    override fun onCancel() {}
}
