/*
 * Keeps the signed-in user's profile and token in MMKV, and caches the user in memory, loading it
 * only when first read. updateLocalUser and updateToken save a value and then publish it on
 * replay-1 flows, so even late subscribers get the latest one. Server refreshes are throttled by
 * lastUpdateTime and serialized by a mutex. Codes 1103 or 14033 trigger localLogout, which clears
 * the token, resets the profile and clears PK data.
 */
package emmo.golite.app.utils

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.GetUserResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.pk.PKLocalStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

object UserStore {

    /**
     * Null until user is first read or updateLocalUser sets it.
     */
    private var mUser: User? = null
    /**
     * Epoch millis of the last successful refresh; 0 makes the first check due.
     */
    private var lastUpdateTime: Long = 0
    private val gson = Gson()
    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes between non-forced refreshes.
     */
    private const val UPDATE_INTERVAL = 5 * 60 * 1000L
    private val updateMutex = Mutex()

    // 用户信息更新Flow
    private val _userFlow = MutableSharedFlow<User>(replay = 1)
    val userFlow: SharedFlow<User> = _userFlow.asSharedFlow()
    
    private val _tokenFlow = MutableSharedFlow<String>(replay = 1)
    val tokenFlow: SharedFlow<String> = _tokenFlow.asSharedFlow()

    /**
     * Stored JSON that is missing, empty or unparsable yields a default User(), so every branch
     * assigns mUser.
     */
    val user: User get() {
        if (mUser == null) {
            try {
                val userInfoString = MMKV.defaultMMKV().decodeString("golite_user_info", "")
                L.d("userInfoString", userInfoString.orEmpty())
                mUser = if (!userInfoString.isNullOrEmpty()) {
                    gson.fromJson(userInfoString, User::class.java)
                } else {
                    User()
                }
            } catch (e: Exception) {
                mUser = User()
            }
        }
        return mUser!!
    }

    /**
     * Order is memory, then MMKV, then flow; collectors receive the value later, from a
     * GlobalScope coroutine.
     */
    fun updateLocalUser(user: User) {
        mUser = user
        val userInfoString = gson.toJson(user)
        MMKV.defaultMMKV().encode("golite_user_info", userInfoString)
        
        GlobalScope.launch {
            _userFlow.emit(user)
        }
    }

    suspend fun updateUserInfoIfNeeded(force: Boolean = false): Boolean {
        val currentTime = System.currentTimeMillis()
        // Fast path without locking: a refresh two minutes ago returns false with no network call.
        if (!force && currentTime - lastUpdateTime < UPDATE_INTERVAL) {
            return false
        }

        updateMutex.withLock {
            // Rechecked after acquiring the lock: if another caller refreshed meanwhile, this
            // reports true without calling the server.
            if (!force && System.currentTimeMillis() - lastUpdateTime < UPDATE_INTERVAL) {
                return true
            }

            val result = updateUserInfoFromServer()
            if (result) {
                lastUpdateTime = System.currentTimeMillis()
            }
            return result
        }
    }

    suspend fun updateUserInfoFromServer(): Boolean {
        if (!F.isLogin()) {
            return false
        }

        val response = try {
            val apiService = NetKits.create(GLService::class.java)
            val result = apiService.getUser(BaseParams())
            // Non-200 codes become BizError and leave the cached user untouched.
            if (result.code != 200) {
                // 1103 和 14033 时本地登出
                if (result.code == 1103 || result.code == 14033) {
                    localLogout()
                }
                ApiResponse.BizError(result.code, result.msg)
            } else {
                if (result.data == null) {
                    // A 200 with no data still counts as success, using a reflectively built
                    // GetUserResult.
                    ApiResponse.Ok(GetUserResult::class.java.newInstance(), result.msg)
                } else {
                    ApiResponse.Ok(result.data!!, result.msg)
                }
            }
        } catch (e: Exception) {
            // HTTP failures keep their status code; any other exception is recorded with code 0.
            if (e is HttpException) {
                ApiResponse.OtherError(e.code(), e)
            } else {
                ApiResponse.OtherError(0, e)
            }
        }

        return when (response) {
            is ApiResponse.Ok -> {
                val data = response.data
                // Also stamps lastUpdateTime, so a direct call resets the throttle of
                // updateUserInfoIfNeeded.
                updateLocalUser(data.user)
                lastUpdateTime = System.currentTimeMillis()
                true
            }
            else -> {
                false
            }
        }
    }

    val token: String get() = MMKV.defaultMMKV().decodeString("golite_token", "")?:""
    /**
     * The token is cleared first; the new User keeps only sex, birthday, height and both weights
     * from F.user, defaulting every other field.
     */
    fun localLogout() {
        updateToken("")
        val user = F.user
        updateLocalUser(
            User(
                sex = user.sex,
                birthday = user.birthday,
                height = user.height,
                initialWeight = user.initialWeight,
                targetWeight = user.targetWeight
            )
        )
        clearLocalPkInfo()
        PKLocalStore.updateFromServer()
    }
    fun updateToken(token: String) {
        MMKV.defaultMMKV().encode("golite_token", token)
        GlobalScope.launch {
            _tokenFlow.emit(token)
        }
    }
    fun clearLocalPkInfo() {
        PKLocalStore.clearAllForCurrentUser()
    }

    // 体重隐藏状态管理
    fun setWeightHidden(hidden: Boolean) {
        MMKV.defaultMMKV().encode("hide_weight_data", hidden)
    }
    
    fun isWeightHidden(): Boolean {
        return MMKV.defaultMMKV().decodeBool("hide_weight_data", false)
    }
    
    // 隐藏体重数据提示相关方法
    fun setHasShownHideWeightTips(shown: Boolean) {
        MMKV.defaultMMKV().encode("has_shown_hide_weight_tips", shown)
    }
    
    fun getHasShownHideWeightTips(): Boolean {
        return MMKV.defaultMMKV().decodeBool("has_shown_hide_weight_tips", false)
    }
}
