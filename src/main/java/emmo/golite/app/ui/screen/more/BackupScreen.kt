/*
 * Lets the user back up and restore app data in three ways: export a zip and share it, import a
 * zip picked from storage, or sync with a remote backup. The showLoading and loadingMsg state
 * holders drive a single LoadingDialog for all three operations. Each handler sets the message,
 * shows the dialog and starts a coroutine for the work. It then hides the dialog and reports the
 * outcome through GlobalTopToast or the share sheet. The cloud controls check F.isLogin() first
 * and navigate to the login route when it is false. The auto-backup flag and the last backup time
 * are read from the default MMKV store.
 */
package emmo.golite.app.ui.screen.more

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController

import com.tencent.mmkv.MMKV

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.utils.L
import emmo.golite.app.utils.ShareUtils
import emmo.golite.app.utils.backup.BackupHelper
import emmo.golite.app.utils.backup.RemoteBackupManager
import emmo.golite.app.utils.backup.RestoreHelper
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.SectionColumn
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.SettingIconTextItem
import emmo.golite.app.view.SettingSwitchItem

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun BackupScreen() {

    // Previews get a locally remembered controller. At runtime the one supplied through
    // LocalNavController is used, and both the back button and the login redirects depend on it.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current

    // Export, import and sync share this flag and message, so the dialog always shows whichever
    // operation set them last.
    val showLoading = remember { mutableStateOf(false) }
    val loadingMsg = remember { mutableStateOf("") }
    // Logged-out users see the switch off whatever is stored. Logged-in users see true when
    // "cloud_auto_backup" has never been written. Because remember has no keys, logging in while
    // this screen stays composed does not re-read the stored value.
    val autoBackup = remember {
        mutableStateOf(
            if (F.isLogin()) MMKV.defaultMMKV().decodeBool("cloud_auto_backup", true) else false
        )
    }


    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current
    // OpenDocument hands back null when the picker is cancelled. The let then skips the whole
    // restore, so no dialog or toast appears.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(), onResult = { fileUri ->
            fileUri?.let { uri ->
                L.d("uri: $uri")
                loadingMsg.value = loadStringRes(id = R.string.importing)
                showLoading.value = true
                coroutineScope.launch {
                    // RestoreHelper.restore reads the chosen zip on the IO dispatcher. The result
                    // it returns carries a success flag and a message.
                    val restoreResult = withContext(Dispatchers.IO) {
                        RestoreHelper.restore(zipUri = uri)
                    }
                    // The dialog is hidden before the toast is shown. On failure, the restore
                    // result's own message is shown as it is.
                    withContext(Dispatchers.Main) {
                        showLoading.value = false
                        if (restoreResult.success) {
                            GlobalTopToast.showMessage(loadStringRes(id = R.string.import_success))
                        } else {
                            GlobalTopToast.showMessage(restoreResult.message)
                        }
                    }
                }
            }
        })

    GLBackground(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier.statusBarsPadding()
        ) {
            GLTitleBar(title = stringResource(id = R.string.data_backup), onBack = { navController.popBackStack() })
            Column(
                modifier = Modifier
                    .padding(horizontal = GLDimens.pageMargin)
            ) {
                Spacer(modifier = Modifier.height(15.dp))
                SectionTitle(stringResource(id = R.string.manual_backup))
                SectionColumn {
                    SettingIconTextItem(0, title = stringResource(id = R.string.export_backup_file), onClick = {
                        loadingMsg.value = loadStringRes(id = R.string.exporting)
                        showLoading.value = true
                        coroutineScope.launch {
                            // BackupHelper.backup returns a file path. Below, the path is wrapped
                            // in a File and handed to the share sheet with the zip MIME type.
                            val file = withContext(Dispatchers.IO) {
                                BackupHelper.backup()
                            }
                            withContext(Dispatchers.Main) {
                                showLoading.value = false
                                ShareUtils.shareFile(context, File(file), "application/zip")
                            }
                        }
                    })
                    // Both the standard and the alternate zip MIME types are allowed, so a backup
                    // is selectable whichever one the storage provider reports.
                    SettingIconTextItem(0, title = stringResource(id = R.string.import_backup_file), onClick = {
                        launcher.launch(arrayOf("application/zip", "application/x-zip-compressed"))
                    })
                }
                Spacer(modifier = Modifier.height(25.dp))
                SectionTitle(stringResource(id = R.string.cloud_backup))
                SectionColumn {
                    SettingSwitchItem(
                        title = stringResource(id = R.string.auto_backup),
                        subTitle = stringResource(id = R.string.auto_backup_subtitle),
                        checked = autoBackup.value, onCheckChanged = {
                            if (F.isLogin()) {
                                // The local state and MMKV are updated together, so the switch and
                                // the stored flag stay in step. When logged out, neither changes
                                // and the user is sent to login instead.
                                autoBackup.value = it
                                MMKV.defaultMMKV().encode("cloud_auto_backup", it)
                            } else {
                                navController.navigate(Screen.Login.route)
                            }
                        })
                    SettingIconTextItem(0, title = stringResource(id = R.string.sync_backup), onClick = {
                        if (F.isLogin()) {
                            loadingMsg.value = loadStringRes(id = R.string.syncing_backup)
                            showLoading.value = true
                            coroutineScope.launch {
                                // The detail returned here is shown to the user: SUCCESS and
                                // NO_CHANGE map to fixed strings, and any other result shows the
                                // message carried in the detail.
                                val syncResultDetail = RemoteBackupManager.sync()
                                withContext(Dispatchers.Main) {
                                    showLoading.value = false

                                    if (syncResultDetail.result == RemoteBackupManager.SyncResult.SUCCESS) {
                                        GlobalTopToast.showMessage(loadStringRes(id = R.string.backup_upload_success))
                                    } else if (syncResultDetail.result == RemoteBackupManager.SyncResult.NO_CHANGE) {
                                        // Backup is already the latest
                                        GlobalTopToast.showMessage(loadStringRes(id = R.string.backup_already_latest))
                                    } else {
                                        GlobalTopToast.showMessage(syncResultDetail.message)
                                    }
                                }
                            }
                        } else {
                            navController.navigate(Screen.Login.route)
                        }
                    })
                }
            }
            // The value is read from MMKV during composition and is not observable state. After a
            // sync, this line only changes when something else recomposes the screen. Zero, the
            // default, means no recorded backup, so the text is hidden.
            val lastBackupTime = MMKV.defaultMMKV().decodeLong("cloud_backup_time", 0)
            if (lastBackupTime > 0L) {
                // The stored value is treated as epoch milliseconds and formatted as
                // year-month-day hour:minute in the device locale.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                val dateStr = dateFormat.format(Date(lastBackupTime))
                Text(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, top = 10.dp)
                        .fillMaxWidth(),
                    text = stringResource(id = R.string.last_backup_time, dateStr),
                    color = colorGLBlack40,
                    textAlign = TextAlign.Center,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            }
        }
        // Dismissing only clears the flag. The running coroutine keeps going and still clears the
        // flag and reports its result when it finishes.
        LoadingDialog(showLoading.value, message = loadingMsg.value) {
            showLoading.value = false
        }
    }

}
