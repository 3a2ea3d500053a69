/*
 * Hosts the Compose UI and, on every resume, refreshes data: PK data from the server first, then
 * inside lifecycleScope the user info, remote backup and widgets, and finally the app badge count.
 */
package emmo.golite.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import emmo.golite.app.ui.GoLiteApp
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.WidgetManager
import emmo.golite.app.utils.backup.RemoteBackupManager
import emmo.golite.app.utils.pk.PKLocalStore
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GoLiteApp()
        }
    }

    override fun onResume() {
        super.onResume()
        // 从服务器更新 PK 数据
        PKLocalStore.updateFromServer()

        // These steps run in order inside one coroutine, which is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            UserStore.updateUserInfoIfNeeded()

            RemoteBackupManager.syncIfNeeded()

            WidgetManager.updateAllWidgets(this@MainActivity)

            // 清除应用角标数字
            if (F.isInitialized) {
                // Skipped unless F.isInitialized, because JPush is started only by F.initThird,
                // which runs once that flag is true.
                JPushInterface.setBadgeNumber(this@MainActivity , 0)
            }
        }
    }
}
