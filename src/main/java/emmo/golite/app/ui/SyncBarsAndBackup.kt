/*
 * Picks the status-bar text colour from the current route, then asks UserStore and
 * RemoteBackupManager to refresh if needed, in that order. White text is used for the listed AI
 * and camera routes and for the home route when page index 3 is selected. Black is used otherwise.
 */
package emmo.golite.app.ui

import android.app.Activity
import androidx.compose.runtime.State
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.backup.RemoteBackupManager
import emmo.golite.base.extensions.barTextColorBlack
import emmo.golite.base.extensions.barTextColorWhite

/**
 * 同步状态栏文字颜色，并更新用户信息和远程备份
 */
internal suspend fun syncBarsAndBackup(
    currentRoute: String?,
    activity: Activity,
    selectedPage: State<Int>
) {
    // Matching is against route templates such as "select_coach/{isFromChatHome}". A filled-in
    // route like "select_coach/true" would fall to else.
    val isDarkBackground = when (currentRoute) {
        Screen.SelectCoach.route,
        Screen.AIChatDetail.route,
        Screen.AIHistory.route,
        Screen.FoodCamera.route,
        Screen.AIPreference.route -> true

        Screen.Home.route -> selectedPage.value == 3
        else -> false
    }
    if (isDarkBackground) {
        activity.barTextColorWhite()
    } else {
        activity.barTextColorBlack()
    }
    // 更新用户信息
    UserStore.updateUserInfoIfNeeded()
    // 远程备份
    RemoteBackupManager.syncIfNeeded()
}
