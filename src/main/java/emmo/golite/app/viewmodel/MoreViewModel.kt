/*
 * Backs a profile screen with Compose state: loading and dialog flags, starting, target and newest
 * weight, nickname, avatar path and the continuous check-in streak. Outside preview mode, init
 * reads a first snapshot from UserStore and the database. It then keeps that snapshot current
 * through two ObjectBox subscriptions and a collector on UserStore.userFlow, and onCleared cancels
 * the subscriptions. In preview mode every value stays at its default.
 */
package emmo.golite.app.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.utils.UserStore
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.launch

open class MoreViewModel(val isPreview: Boolean = false) : GLViewModel() {

    var isShowLoading by mutableStateOf(false)
    var isShowSetTargetDialog by mutableStateOf(false)
    var isShowSetNicknameDialog by mutableStateOf(false)

    // 初始体重
    var initWeight by mutableStateOf(0.0)

    // 目标体重
    var targetWeight by mutableStateOf(0.0)

    // 最新体重（最新的体重记录）
    var newestWeight by mutableStateOf(0.0)

    // 用户昵称
    var nickname by mutableStateOf("")

    // 用户头像路径
    var avatarPath by mutableStateOf("")

    // 连续打卡天数
    var continuousCheckInDays by mutableStateOf(0)

    /**
     * Kept so onCleared can cancel the store observers; both stay null in preview mode.
     */
    private var weightSubscription: DataSubscription? = null
    private var checkInSubscription: DataSubscription? = null

    init {
        if (!isPreview) {
            val user = UserStore.user
            initWeight = user.safeUserInitialWeight()
            targetWeight = user.safeUserTargetWeight()
            nickname = user.safeUserName()
            avatarPath = user.safeUserAvatar()
            val newestRecord = WeightRecord.getNewestRecord()
            if (newestRecord != null) {
                // With no weight records, newestWeight keeps 0.0.
                newestWeight =
                    newestRecord.getPreferWeight()
            }
            continuousCheckInDays = CheckInRecord.continuousCheckInDays
            weightSubscription = ObjectBox.store.subscribe(WeightRecord::class.java)
                .observer {
                    val newestRecord = WeightRecord.getNewestRecord()
                    if (newestRecord != null) {
                        newestWeight =
                            newestRecord.getPreferWeight()
                    }
                }
            checkInSubscription = ObjectBox.store.subscribe(CheckInRecord::class.java)
                .observer {
                    continuousCheckInDays = CheckInRecord.continuousCheckInDays
                }
            // Collection runs in viewModelScope, so it stops when the view model is cleared.
            viewModelScope.launch {
                UserStore.userFlow.collect {
                    initWeight = it.safeUserInitialWeight()
                    targetWeight = it.safeUserTargetWeight()
                    nickname = it.safeUserName()
                    avatarPath = it.safeUserAvatar()
                }
            }
        }
    }

    override fun onCleared() {
        weightSubscription?.cancel()
        checkInSubscription?.cancel()
        super.onCleared()
    }

}
