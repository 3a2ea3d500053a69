/*
 * Runs sign-in by a third-party code (wechatLogin) or by phone (sendPhone, then phoneLogin), and
 * keeps a resend countdown, all as Compose state. Each network call runs inside apiRequest with
 * the same mapping: a non-200 code becomes BizError, HTTP failures become OtherError with their
 * status, and other exceptions become OtherError with 0. A null value from apiRequest is treated
 * as failure. A successful login goes to handleLoginSuccess, which stores the token, merges
 * profile fields, patches the backend if needed, binds the push registration id, syncs, and then
 * emits loginSuccessEvent. isShowLoading stays on from the login call until that chain fails or
 * finishes.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.F
import emmo.golite.app.entity.net.params.AuthLoginParams
import emmo.golite.app.entity.net.params.PhoneLoginParams
import emmo.golite.app.entity.net.params.SendPhoneParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.entity.net.result.LoginResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.backup.RemoteBackupManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

class LoginViewModel : GLViewModel() {

    var isAccepted by mutableStateOf(false)

    /**
     * Set true when a login request starts. It is cleared on a failed request, on a failed profile
     * patch, or at the very end of handleLoginSuccess.
     */
    var isShowLoading by mutableStateOf(false)
    /**
     * True only while RemoteBackupManager.sync() runs inside handleLoginSuccess.
     */
    var isSyncingData by mutableStateOf(false)

    // 一次性事件：登录成功且数据同步完成后发出，值表示是否需要完善资料
    private val _loginSuccessEvent = MutableSharedFlow<Boolean>()
    /**
     * No replay is configured, so a value emitted while nothing collects is not delivered to a
     * collector that subscribes later.
     */
    val loginSuccessEvent: SharedFlow<Boolean> = _loginSuccessEvent.asSharedFlow()

    /**
     * Seconds left before a new code can be requested, where 0 means idle. startCountdown lowers
     * it once per second, so 60 reaches 0 after about 60 seconds.
     */
    var countdown by mutableStateOf(0)

    /**
     * Reset to false at the start of handleLoginSuccess and set true only after the success event
     * is emitted. This lets phoneLogin tell whether that call ran to the end or returned early.
     */
    private var loginFlowCompleted = false

    fun startCountdown() {
        // A running countdown is not restarted, so repeated calls never start a second
        // decrementing loop.
        if (countdown > 0) return
        countdown = 60
        // Runs in viewModelScope, so the loop stops if the view model is cleared.
        viewModelScope.launch {
            while (countdown > 0) {
                delay(1000)
                countdown--
            }
        }
    }

    fun wechatLogin(code: String) {
        L.d("微信登录，开始登录，code:$code")
        isShowLoading = true
        viewModelScope.launch {
            val result = apiRequest {
                try {
                    val mServer = NetKits.create(GLService::class.java)
                    // All identity fields are left empty; the server gets only the fixed
                    // authSource and the code inside the callback.
                    val params = AuthLoginParams(
                        authSource = "golite_wechat_open",
                        avatarUrl = "",
                        nickname = "",
                        openid = "",
                        callback = AuthLoginParams.ThirdCallBack(code = code),
                    )
                    val result = mServer.authLogin(params)

                    when {
                        result.code != 200 -> {
                            when (result.code) {
                                // These two codes also clear the local login before the error is
                                // returned. Every request in this class handles them the same way.
                                1103, 14033 -> {
                                    UserStore.localLogout()
                                    ApiResponse.BizError(result.code, result.msg)
                                }

                                else -> {
                                    ApiResponse.BizError(result.code, result.msg)
                                }
                            }
                        }

                        result.data == null -> {
                            // A 200 with no data still counts as success. An instance from
                            // LoginResult's no-arg constructor is passed on, so handleLoginSuccess
                            // reads token and user from that default object.
                            ApiResponse.Ok(LoginResult::class.java.newInstance(), result.msg)
                        }

                        else -> {
                            ApiResponse.Ok(result.data, result.msg)
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so the coroutine stops, instead of the cancel being
                    // reported as an OtherError.
                    if (e is CancellationException) throw e
                    // HttpException carries the HTTP status; any other exception is reported with
                    // code 0.
                    if (e is HttpException) {
                        ApiResponse.OtherError(e.code(), e)
                    } else {
                        ApiResponse.OtherError(0, e)
                    }
                }
            }

            // A null result is treated as failure: logged, and the loading dialog closed.
            if (result == null) {
                L.d("微信登录，接口请求失败")
                isShowLoading = false
            } else {
                L.d("微信登录，接口请求成功")
                handleLoginSuccess(result)
            }
        }
    }


    fun sendPhone(phone: String) {
        // An empty phone sends nothing and starts no countdown. No loading flag is set for this
        // request.
        if (phone.isEmpty()) return

        viewModelScope.launch {
            val response = apiRequest {
                try {
                    val mServer = NetKits.create(GLService::class.java)
                    val params = SendPhoneParams(phone = phone)
                    val result = mServer.sendPhone(params)
                    when {
                        result.code != 200 -> {
                            when (result.code) {
                                1103, 14033 -> {
                                    UserStore.localLogout()
                                    // The labeled returns yield the same value the when branch
                                    // would; the other branches return by being the last
                                    // expression.
                                    return@apiRequest ApiResponse.BizError(result.code, result.msg)
                                }

                                else -> {
                                    return@apiRequest ApiResponse.BizError(result.code, result.msg)
                                }
                            }
                        }

                        result.data == null -> {
                            ApiResponse.Ok(EmptyResult::class.java.newInstance(), result.msg)
                        }

                        else -> {
                            ApiResponse.Ok(result.data, result.msg)
                        }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    if (e is HttpException) {
                        ApiResponse.OtherError(e.code(), e)
                    } else {
                        ApiResponse.OtherError(0, e)
                    }
                }
            }

            if (response != null) {
                L.d("发送验证码成功")
                // The countdown starts only after a non-null response, so a failed send leaves
                // countdown where it was.
                startCountdown()
            } else {
                L.d("发送验证码失败")
            }
        }
    }

    fun phoneLogin(phone: String, code: String, onSuccess: () -> Unit) {
        // An empty phone or an empty code returns at once, before the loading flag is set, and
        // onSuccess is not called.
        if (phone.isEmpty()) return

        if (code.isEmpty()) return

        isShowLoading = true
        viewModelScope.launch {
            val result = apiRequest {
                try {
                    val mServer = NetKits.create(GLService::class.java)
                    val params = PhoneLoginParams(phoneNumber = phone, verificationCode = code)
                    val result = mServer.phoneLogin(params)
                    when {
                        result.code != 200 -> {
                            when (result.code) {
                                1103, 14033 -> {
                                    UserStore.localLogout()
                                    ApiResponse.BizError(result.code, result.msg)
                                }

                                else -> {
                                    ApiResponse.BizError(result.code, result.msg)
                                }
                            }
                        }

                        result.data == null -> {
                            ApiResponse.Ok(
                                LoginResult::class.java.newInstance(),
                                result.msg
                            )
                        }

                        else -> {
                            ApiResponse.Ok(result.data, result.msg)
                        }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    if (e is HttpException) {
                        ApiResponse.OtherError(e.code(), e)
                    } else {
                        ApiResponse.OtherError(0, e)
                    }
                }
            }
            if (result == null) {
                L.d("手机登录失败")
                isShowLoading = false
            } else {
                L.d("手机登录成功")
                // onSuccess runs only after handleLoginSuccess has returned, including the sync
                // and the event emit, and only when that flow ran to completion.
                handleLoginSuccess(result)
                if (loginFlowCompleted) onSuccess()
            }
        }
    }

    private suspend fun handleLoginSuccess(result: LoginResult) {
        // Cleared first so that a previous completed login cannot make this call look finished.
        loginFlowCompleted = false
        // The token is stored before anything else, so it stays stored even when the profile patch
        // below fails.
        UserStore.updateToken(result.token)
        // 合并远端与本地用户信息，远端缺失的字段用本地补齐并同步到后端
        val localUser = UserStore.user
        val remoteUser = result.user
        // Remote values win. A local value fills a field only when the remote one is null or empty
        // and the local one is not. Example: remote height null and local height "170" give merged
        // height "170" and needPatch true, while a remote height of "165" stays "165".
        val mergedUser = remoteUser.copy()
        var needPatch = false
        if (mergedUser.sex.isNullOrEmpty() && !localUser.sex.isNullOrEmpty()) {
            mergedUser.sex = localUser.sex
            needPatch = true
        }
        if (mergedUser.height.isNullOrEmpty() && !localUser.height.isNullOrEmpty()) {
            mergedUser.height = localUser.height
            needPatch = true
        }
        if (mergedUser.birthday.isNullOrEmpty() && !localUser.birthday.isNullOrEmpty()) {
            mergedUser.birthday = localUser.birthday
            needPatch = true
        }
        if (mergedUser.initialWeight.isNullOrEmpty() && !localUser.initialWeight.isNullOrEmpty()) {
            mergedUser.initialWeight = localUser.initialWeight
            needPatch = true
        }
        if (mergedUser.targetWeight.isNullOrEmpty() && !localUser.targetWeight.isNullOrEmpty()) {
            mergedUser.targetWeight = localUser.targetWeight
            needPatch = true
        }
        if (mergedUser.username.isNullOrEmpty() && !localUser.username.isNullOrEmpty()) {
            mergedUser.username = localUser.username
            needPatch = true
        }
        if (mergedUser.avatarUrl.isNullOrEmpty() && !localUser.avatarUrl.isNullOrEmpty()) {
            mergedUser.avatarUrl = localUser.avatarUrl
            needPatch = true
        }
        if (needPatch) {
            // The patch sends every merged field, not only the filled ones, keyed by the remote
            // userId.
            val patch = JSONObject()
            patch["userId"] = remoteUser.userId
            patch["sex"] = mergedUser.sex
            patch["height"] = mergedUser.height
            patch["birthday"] = mergedUser.birthday
            patch["initialWeight"] = mergedUser.initialWeight
            patch["targetWeight"] = mergedUser.targetWeight
            patch["username"] = mergedUser.username
            patch["avatarUrl"] = mergedUser.avatarUrl
            val res = apiRequest {
                try {
                    val mServer = NetKits.create(GLService::class.java)
                    val r = mServer.editUser(patch)
                    when {
                        r.code != 200 -> {
                            when (r.code) {
                                1103, 14033 -> {
                                    UserStore.localLogout(); ApiResponse.BizError(r.code, r.msg)
                                }

                                else -> ApiResponse.BizError(r.code, r.msg)
                            }
                        }

                        r.data == null -> ApiResponse.Ok(EmptyResult::class.java.newInstance(), r.msg)
                        else -> ApiResponse.Ok(r.data, r.msg)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    if (e is HttpException) ApiResponse.OtherError(
                        e.code(),
                        e
                    ) else ApiResponse.OtherError(0, e)
                }
            }
            // On this early return the local user is not updated, no event is emitted, and
            // loginFlowCompleted stays false, so phoneLogin skips onSuccess.
            if (res == null) {
                // 后端更新失败则结束登录流程
                isShowLoading = false
                return
            }
        }
        // 本地持久化合并后的用户信息
        UserStore.updateLocalUser(mergedUser)

        // 绑定 registrationId
        apiRequest {
            // The result of this binding call is not checked, so a failed bind does not stop the
            // login.
            try {
                val params = JSONObject()
                params["userId"] = remoteUser.userId
                params["registrationId"] =
                    JPushInterface.getRegistrationID(F.app)
                val mServer = NetKits.create(GLService::class.java)
                val r = mServer.editUser(params)
                when {
                    r.code != 200 -> when (r.code) {
                        1103, 14033 -> {
                            UserStore.localLogout(); ApiResponse.BizError(r.code, r.msg)
                        }

                        else -> ApiResponse.BizError(r.code, r.msg)
                    }

                    r.data == null -> ApiResponse.Ok(EmptyResult::class.java.newInstance(), r.msg)
                    else -> ApiResponse.Ok(r.data, r.msg)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (e is HttpException) ApiResponse.OtherError(e.code(), e) else ApiResponse.OtherError(
                    0,
                    e
                )
            }
        }
        // 登录成功后从云端同步数据
        val needProfileComplete = mergedUser.sex.isNullOrEmpty() || mergedUser.height.isNullOrEmpty() || mergedUser.birthday.isNullOrEmpty() || mergedUser.initialWeight.isNullOrEmpty() || mergedUser.targetWeight.isNullOrEmpty()
        // needProfileComplete, computed just above, is true when any of sex, height, birthday,
        // initialWeight or targetWeight is still empty after the merge; username and avatarUrl do
        // not count. Example: a profile with everything set except birthday gives true.
        isSyncingData = true

        // The sync runs after the token and local user are stored and before the event, so
        // collectors of loginSuccessEvent see a finished sync.
        RemoteBackupManager.sync()

        isSyncingData = false
        // The flow has no buffer, so emit suspends until active collectors have received the
        // value. Only then is the flow marked complete and loading cleared.
        _loginSuccessEvent.emit(needProfileComplete)
        loginFlowCompleted = true
        isShowLoading = false
    }
}
