/*
 * Keeps the current PK result in memory as a StateFlow, mirrored to MMKV as a JSON string under a
 * single key, and relays new talk records through a SharedFlow. On first access the object loads
 * the stored JSON back into the flow. setPkResult writes or removes the stored copy and then
 * updates the flow, so observers get the value even if storage fails. updateFromServer fetches in
 * a background coroutine and either stores the reply or clears local state, then runs the
 * callback.
 */
package emmo.golite.app.utils.pk

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.entity.PkStatus
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

object PKLocalStore {

    private const val KEY_PK_RESULT = "pk_local_result"

    private val _pkResultFlow = MutableStateFlow<PkResult?>(null)
    val pkResultFlow: StateFlow<PkResult?> = _pkResultFlow.asStateFlow()

    private val _newTalkFlow = MutableSharedFlow<PkTalkRecord>()
    val newTalkFlow: SharedFlow<PkTalkRecord> = _newTalkFlow.asSharedFlow()

    init {
        // Hydrate memory cache from MMKV on first access
        _pkResultFlow.value = try {
            // A missing or empty stored value, or any parse failure, leaves the flow at null.
            MMKV.defaultMMKV().decodeString(KEY_PK_RESULT, "")
                .orEmpty()
                .let { if (it.isEmpty()) null else JSON.parseObject(it, PkResult::class.java) }
        } catch (_: Throwable) { null }
    }

    fun getPkResult(): PkResult? = _pkResultFlow.value

    fun setPkResult(value: PkResult?) {
        try {
            if (value == null) MMKV.defaultMMKV().removeValueForKey(KEY_PK_RESULT)
            else MMKV.defaultMMKV().encode(KEY_PK_RESULT, JSON.toJSONString(value))
        } catch (_: Throwable) {
        } finally {
            // Set in finally so memory stays current even when the MMKV write throws.
            _pkResultFlow.value = value
        }
    }

    val pkRoomId: String
        get() = getPkResult()?.pkTotalMsg?.pkRoom?.pkRoomId ?: ""

    val pkStatus: PkStatus
        get() = PkStatus.fromValue(getPkResult()?.pkTotalMsg?.pkRoom?.pkStatus ?: "-1")

    fun clearAllForCurrentUser() {
        setPkResult(null)
    }

    fun updateFromServer(onComplete: () -> Unit = {}) {
        if (F.isLogin()) {
            GlobalScope.launch {
                val result: ApiResponse<PkResult> = try {
                    val entity = NetKits.create(GLService::class.java).getPkInfo(BaseParams())
                    when (entity.code) {
                        // A 200 with no data yields a fresh PkResult from its no-arg constructor,
                        // which below is kept only if it holds a room.
                        200 -> ApiResponse.Ok(entity.data ?: PkResult::class.java.newInstance(), entity.msg)
                        // These codes log the user out locally before reporting the error
                        1103, 14033 -> {
                            UserStore.localLogout()
                            ApiResponse.BizError(entity.code, entity.msg)
                        }
                        else -> ApiResponse.BizError(entity.code, entity.msg)
                    }
                } catch (e: Exception) {
                    if (e is HttpException) {
                        ApiResponse.OtherError(e.code(), e)
                    } else {
                        // Failures other than HTTP errors are reported with code 0.
                        ApiResponse.OtherError(0, e)
                    }
                }
                when (val response = result) {
                    is ApiResponse.Ok -> {
                        val data = response.data
                        // A successful reply without a room clears the store just like an error,
                        // so no stale PK state survives a failed or roomless reply.
                        if (data.pkTotalMsg?.pkRoom == null) {
                            clearAllForCurrentUser()
                        } else {
                            setPkResult(data)
                        }
                    }
                    else -> {
                        clearAllForCurrentUser()
                    }
                }
                // Runs only after the store has been set or cleared.
                onComplete()
            }
        } else {
            clearAllForCurrentUser()
            onComplete()
        }
    }

    suspend fun addNewTalk(talk: PkTalkRecord) {
        // With the default settings, emit waits until every current subscriber has taken the
        // record, and the record is dropped when nobody is subscribed.
        _newTalkFlow.emit(talk)
    }
}
