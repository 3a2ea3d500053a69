/*
 * Holds an image viewer's state: the list of image strings, the current index, and whether the
 * edit and delete controls show. Edit and delete requests go back to the host through the two
 * callbacks. If the host leaves a callback null, that request does nothing.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ViewImageViewModel: ViewModel() {

    private val _imageList = MutableStateFlow<List<String>>(emptyList())
    val imageList = _imageList.asStateFlow()

    private val _currentImageIndex = MutableStateFlow(0)
    val currentImageIndex = _currentImageIndex.asStateFlow()

    private val _isShowEdit = MutableStateFlow(false)
    val isShowEdit = _isShowEdit.asStateFlow()

    private val _isShowDelete = MutableStateFlow(false)
    val isShowDelete = _isShowDelete.asStateFlow()


    var onImageDelete: ((Int) -> Unit)? = null
    var onEdit: ((Int) -> Unit)? = null

    fun setImageList(list: List<String>) {
        _imageList.value = list
    }

    fun setCurrentImageIndex(index: Int) {
        _currentImageIndex.value = index
    }

    fun setShowEdit(show: Boolean) {
        _isShowEdit.value = show
    }

    fun setShowDelete(show: Boolean) {
        _isShowDelete.value = show
    }


    /**
     * Publishes a new list rather than mutating the old one in place, so the StateFlow sees a
     * changed value. An index outside the list throws, and currentImageIndex is not adjusted after
     * removal.
     */
    fun deleteImage(index: Int) {
        _imageList.value.toMutableList().let {
            it.removeAt(index)
            _imageList.value = it
        }
    }

    fun notifyDelete(index: Int) {
        onImageDelete?.invoke(index)
    }

    fun notifyEdit(index: Int) {
        onEdit?.invoke(index)
    }

}
