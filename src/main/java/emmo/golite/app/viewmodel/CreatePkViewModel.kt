/*
 * Creates a PK room on the server and tells the UI when it succeeds. createPkRoom turns on
 * isShowLoading and sends the request inside GLViewModel.apiRequest, which turns the ApiResponse
 * into data or null and shows error toasts. It emits true on createSuccess only for non-null data,
 * then clears the loading flag.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import emmo.golite.app.entity.BaseEntity
import emmo.golite.app.entity.net.params.CreatePkParams
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class CreatePkViewModel:GLViewModel() {

    var isShowLoading by mutableStateOf(false)
    /**
     * There is no replay or buffer, so emit suspends until active collectors take the event, and
     * the event is lost if nothing is collecting.
     */
    private val _createSuccess = MutableSharedFlow<Boolean>()
    val createSuccess = _createSuccess.asSharedFlow()
    fun createPkRoom(pkName: String, startDate: Long, durationDays: Int, penalties: String) {
        isShowLoading = true
        viewModelScope.launch {
            val data = apiRequest {
                try {
                    val baseEntity: BaseEntity<JSONObject> = NetKits.create(GLService::class.java).createPkRoom(
                        CreatePkParams(pkName, startDate, durationDays, penalties)
                    )
                    if (baseEntity.code == 200) {
                        // A missing body still counts as success, so an empty JSONObject keeps the
                        // result non-null and the success event fires.
                        ApiResponse.Ok(baseEntity.data ?: JSONObject::class.java.newInstance(), baseEntity.msg)
                    } else {
                        // These two codes also clear the local login before the business error is
                        // returned.
                        if(baseEntity.code==1103 || baseEntity.code==14033){
                            UserStore.localLogout()
                        }
                        ApiResponse.BizError(baseEntity.code, baseEntity.msg)
                    }
                } catch (e: Exception) {
                    // Rethrown so that cancelling viewModelScope stops the coroutine instead of
                    // being reported as an OtherError.
                    if (e is CancellationException) throw e
                    ApiResponse.OtherError(
                        if (e is HttpException) e.code() else 0,
                        e
                    )
                }
            }
            data?.let {
                _createSuccess.emit(true)
            }
            isShowLoading = false
        }
    }
}
