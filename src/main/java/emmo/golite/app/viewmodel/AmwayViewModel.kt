/*
 * Keeps Compose-observable form state (platform index, work link, uploaded picture URL), posts it
 * to the amway-update endpoint and loads a list from the amway-history endpoint. The picture must
 * be uploaded through GLUploadHelper first, because submit reads picUrl and stops while it or
 * workLink is blank. Both requests run inside apiRequest, which gets non-200 codes, exceptions and
 * null data as ApiResponse variants, and each request sets a busy flag around its call.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import emmo.golite.app.entity.net.params.AmwayUpdateParams
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.AmwayHistoryResult
import emmo.golite.app.entity.net.result.AmwayInfo
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.GLUploadHelper
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AmwayViewModel : GLViewModel() {

    var platformIndex by mutableStateOf(0)
        private set
    var workLink by mutableStateOf("")
        private set
    var picUrl by mutableStateOf("")
        private set
    var isUploading by mutableStateOf(false)
        private set
    var isSubmitting by mutableStateOf(false)
        private set
    /**
     * Created with no replay or buffer, so emit waits for current collectors and a value emitted
     * while nothing collects is dropped; the UI must already be collecting when submit finishes.
     */
    private val _submitSuccessEvent = MutableSharedFlow<Boolean>()
    val submitSuccessEvent: SharedFlow<Boolean> = _submitSuccessEvent

    var historyList by mutableStateOf<List<AmwayInfo>>(emptyList())
        private set
    var isLoadingHistory by mutableStateOf(false)
        private set

    fun updatePlatform(index: Int) { platformIndex = index }
    fun updateWorkLink(link: String) { workLink = link }
    fun deletePic() { picUrl = "" }

    /**
     * If the upload fails, picUrl keeps its previous value, so an earlier picture stays after a
     * failed replacement.
     */
    fun uploadAndSetPic(photoPath: String) {
        viewModelScope.launch {
            isUploading = true
            val result = GLUploadHelper.compressUploadImage(photoPath)
            if (result.isSuccess) picUrl = result.url
            isUploading = false
        }
    }

    fun submit() {
        viewModelScope.launch {
            // A blank link or picture ends the coroutine before isSubmitting is set, so nothing is
            // sent and no event is emitted.
            if (workLink.isBlank()) return@launch
            if (picUrl.isBlank()) return@launch

            isSubmitting = true
            // Only index 0 maps to "1"; any other index, e.g. 1 or 5, maps to "2".
            val type = if (platformIndex == 0) "1" else "2"
            val result = apiRequest {
                try {
                    val service = NetKits.create(GLService::class.java)
                    val entity = service.amwayUpdate(AmwayUpdateParams(workLink, picUrl, type))
                    if (entity.code != 200) {
                        // These codes log the user out locally
                        if (entity.code == 1103 || entity.code == 14033) {
                            UserStore.localLogout()
                        }
                        ApiResponse.BizError<EmptyResult>(entity.code, entity.msg)
                    } else {
                        ApiResponse.Ok<EmptyResult>(
                            entity.data ?: EmptyResult::class.java.newInstance(),
                            entity.msg
                        )
                    }
                } catch (e: Exception) {
                    // HTTP failures keep their status code; any other exception is reported with
                    // code 0.
                    if (e is HttpException) {
                        ApiResponse.OtherError<EmptyResult>(e.code(), e)
                    } else {
                        ApiResponse.OtherError<EmptyResult>(0, e)
                    }
                }
            }
            isSubmitting = false
            // isSubmitting is already cleared at this point, so the flag resets either way, and
            // only a non-null result emits the event.
            if (result != null) {
                _submitSuccessEvent.emit(true)
            }
        }
    }

    fun loadHistory() {
        viewModelScope.launch {
            isLoadingHistory = true
            val result = apiRequest {
                try {
                    val service = NetKits.create(GLService::class.java)
                    val entity = service.amwayHistory(BaseParams())
                    if (entity.code != 200) {
                        // These codes log the user out locally
                        if (entity.code == 1103 || entity.code == 14033) {
                            UserStore.localLogout()
                        }
                        ApiResponse.BizError<AmwayHistoryResult>(entity.code, entity.msg)
                    } else {
                        ApiResponse.Ok<AmwayHistoryResult>(
                            entity.data ?: AmwayHistoryResult::class.java.newInstance(),
                            entity.msg
                        )
                    }
                } catch (e: Exception) {
                    if (e is HttpException) {
                        ApiResponse.OtherError<AmwayHistoryResult>(e.code(), e)
                    } else {
                        ApiResponse.OtherError<AmwayHistoryResult>(0, e)
                    }
                }
            }
            isLoadingHistory = false
            // If no result comes back, the previously loaded history stays in place and is not
            // cleared.
            if (result != null) {
                historyList = result.operateActivitiesList
            }
        }
    }
}
