/*
 * Keeps a device's backup in step with a server copy by first pulling and merging the remote
 * backup, then building and uploading a fresh local one. sync runs pullAndMerge and then
 * pushBackup, and isHandling keeps a second sync from starting while one is running. Both halves
 * compare against one stored MD5, written only after a successful upload. The same upload also
 * records the time that syncIfNeeded checks before calling sync again. All results come back as a
 * SyncDetail carrying a SyncResult and a user-facing message, and exceptions are turned into ERROR
 * results.
 */
package emmo.golite.app.utils.backup

import android.net.Uri
import com.tencent.mmkv.MMKV
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.BackupUploadParams
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.BackupGetResult
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.CloudStore
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlin.coroutines.resume

/**
 * 远程备份管理器
 * 
 * 负责每天自动上传本地备份到服务器，并拉取最新备份合并到本地
 * 
 * 核心逻辑：
 * 1. 拉取远程备份：获取服务器最新备份的MD5，与本地记录的上次上传MD5比较
 *    - 服务器MD5 != 本地记录的MD5 → 下载并合并到本地
 *    - 服务器MD5 == 本地记录的MD5 → 跳过合并
 * 2. 上传本地备份：计算本地备份文件的MD5，与上次上传成功时的MD5比较
 *    - 本地MD5 == 上次上传的MD5 → 跳过上传
 *    - 本地MD5 != 上次上传的MD5 → 上传并更新记录的MD5
 */
object RemoteBackupManager {

    /** 同步间隔时间（24小时，毫秒） */
    private const val SYNC_INTERVAL = 24 * 60 * 60 * 1000L

    /** 防止并发同步 */
    private var isHandling = false

    //region MD5缓存管理

    /**
     * 获取上次上传备份的MD5
     */
    fun getLastBackupMd5(): String {
        // MMKV can hand back null, so the Elvis keeps the result non-null; an empty string means
        // no upload has been recorded yet.
        return MMKV.defaultMMKV().decodeString("local_backup_md5", "") ?: ""
    }

    /**
     * 保存上次上传备份的MD5
     */
    fun saveLastBackupMd5(md5: String) {
        // Only pushBackup calls this, after the server accepts the upload, so the stored value is
        // the MD5 of the last backup this device sent.
        MMKV.defaultMMKV().encode("local_backup_md5", md5)
    }

    /**
     * 计算文件的MD5
     */
    fun getFileMd5(file: File): String {
        // Streams the file in 8 KB chunks, so large backups are never held in memory whole.
        val md = MessageDigest.getInstance("MD5")
        file.inputStream().use { fis ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            // The also block stores the count before the comparison; read returns -1 at end of
            // stream, which ends the loop.
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                md.update(buffer, 0, bytesRead)
            }
        }
        // Each digest byte becomes two lowercase hex digits, with negative bytes shown unsigned
        // (-1 gives "ff"), so the 16-byte MD5 yields a 32-character string.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    //endregion

    //region 定时调度

    /**
     * 如果需要则执行同步
     * 检查开关和时间间隔
     */
    suspend fun syncIfNeeded() {
        // Auto backup counts as enabled when the key has never been written.
        val enabled = MMKV.defaultMMKV().decodeBool("cloud_auto_backup", true)
        if (!enabled) return

        val lastTime = MMKV.defaultMMKV().decodeLong("cloud_backup_time", 0L)
        val now = System.currentTimeMillis()

        // SYNC_INTERVAL is 86,400,000 ms. With no stored time, lastTime is 0, so the first call
        // always syncs. A time stored 23 hours ago makes now - lastTime about 82,800,000, which is
        // less, so the call returns.
        if (now - lastTime < SYNC_INTERVAL) return

        sync()
    }

    //endregion

    //region 核心同步逻辑

    /**
     * 执行同步：先拉取合并远程备份，再上传本地备份
     * @return 同步详细结果，包含状态和描述信息
     */
    suspend fun sync(): SyncDetail {
        // 防止并发调用
        if (isHandling) {
            // A call made while another sync runs reports NO_CHANGE with a "syncing" message
            // rather than ERROR.
            return SyncDetail(SyncResult.NO_CHANGE, loadStringRes(R.string.backup_syncing))
        }

        // 检查登录状态
        if (!F.isLogin()) {
            return SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_not_logged_in))
        }

        isHandling = true
        try {
            // 1. 先拉取并合并远程备份
            val pullResult = pullAndMerge()
            // Only an ERROR stops the flow; NO_CHANGE or SUCCESS from the pull still goes on to
            // the upload.
            if (pullResult.result == SyncResult.ERROR) {
                return pullResult
            }

            // 2. 上传本地备份
            return pushBackup()

        } finally {
            // The flag is cleared on every exit path, including early returns and exceptions, so a
            // failed sync cannot block later ones.
            isHandling = false
        }
    }

    //endregion

    //region 拉取合并远程备份

    /**
     * 拉取远程备份并合并到本地
     * @return 同步详细结果，包含状态描述
     */
    suspend fun pullAndMerge(): SyncDetail = withContext(Dispatchers.IO) {
        try {
            val response: ApiResponse<BackupGetResult> = try {
                val glService = NetKits.create(GLService::class.java)
                val entity = glService.getLastBackup(BaseParams())
                when (entity.code) {
                    // A missing payload on code 200 is replaced by a fresh instance, so the checks
                    // below never see null.
                    200 -> ApiResponse.Ok(entity.data ?: BackupGetResult::class.java.newInstance(), entity.msg)
                    // 这些错误码需要本地登出
                    1103, 14033 -> {
                        UserStore.localLogout()
                        ApiResponse.BizError(entity.code, entity.msg)
                    }
                    else -> ApiResponse.BizError(entity.code, entity.msg)
                }
            } catch (e: Exception) {
                // HttpException carries the HTTP status; any other failure is recorded with code
                // 0.
                if (e is HttpException) {
                    ApiResponse.OtherError(e.code(), e)
                } else {
                    ApiResponse.OtherError(0, e)
                }
            }

            when (response) {
                is ApiResponse.Ok -> {
                    val backupInfo = response.data

                    // 服务器返回成功但没有备份数据
                    if (backupInfo.fileUrl.isEmpty() || backupInfo.fileMd5.isEmpty()) {
                        L.d("RemoteBackup", "No remote backup found")
                        return@withContext SyncDetail(
                            SyncResult.NO_CHANGE,
                            loadStringRes(R.string.backup_no_remote)
                        )
                    }

                    // 比较远程MD5与本地记录的MD5
                    val lastPulledMd5 = getLastBackupMd5()

                    // If the server still holds the backup this device last uploaded, its MD5
                    // equals the stored value, so the device's own upload is not merged back into
                    // it.
                    if (backupInfo.fileMd5 == lastPulledMd5) {
                        L.d("RemoteBackup", "Remote backup MD5 matches local, skip merge")
                        return@withContext SyncDetail(
                            SyncResult.NO_CHANGE,
                            loadStringRes(R.string.backup_already_latest)
                        )
                    }

                    L.d("RemoteBackup", "Remote backup updated, downloading: ${backupInfo.fileUrl}")

                    // 下载备份文件
                    val downloadedFile = downloadBackupFile(backupInfo.fileUrl)
                    // A download failure yields null from downloadBackupFile, not an exception.
                    if (downloadedFile == null) {
                        return@withContext SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_download_failed))
                    }

                    // 使用现有的RestoreHelper恢复
                    val fileUri = Uri.fromFile(downloadedFile)
                    // The downloaded temp file is deleted whether or not the restore succeeds.
                    val result = try {
                        // RestoreHelper reports the outcome through success and message; a failed
                        // restore turns the message into ERROR text.
                        RestoreHelper.restore(fileUri)
                    } finally {
                        downloadedFile.delete()
                    }

                    if (result.success) {
                        // The path returned here is deleted at once, so this step leaves no backup
                        // file behind; an empty path means there is nothing to delete.
                        val backup = BackupHelper.backup()
                        if (backup.isNotEmpty()) {
                            File(backup).delete()
                        }

                        L.d("RemoteBackup", "Remote backup merged successfully")
                        SyncDetail(
                            SyncResult.SUCCESS,
                            loadStringRes(R.string.backup_merge_success)
                        )
                    } else {
                        SyncDetail(
                            SyncResult.ERROR,
                            loadStringRes(R.string.backup_merge_failed, result.message)
                        )
                    }
                }
                is ApiResponse.BizError -> {
                    // API返回业务错误
                    SyncDetail(SyncResult.ERROR, response.msg ?: loadStringRes(R.string.backup_get_failed))
                }
                else -> {
                    // 网络错误
                    SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_network_error))
                }
            }
        } catch (e: Exception) {
            L.e("RemoteBackup", "Pull backup exception: ${e.message}")
            SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_pull_exception, e.message ?: ""))
        }
    }

    /**
     * 下载备份文件（挂起函数，等待下载完成）
     */
    suspend fun downloadBackupFile(fileUrl: String): File? =
        suspendCancellableCoroutine { continuation ->
            val tempDir = F.app.cacheDir
            // The millisecond timestamp gives each download its own file name in the cache
            // directory.
            val tempFile = File(tempDir, "remote_backup_${System.currentTimeMillis()}.zip")

            NetKits.downloadFile(
                url = fileUrl,
                savePath = tempFile.absolutePath,
                listener = object : NetKits.FileDownloadListener {
                    override fun onSuccess(file: File) {
                        // Resumes with the File given by the listener, which is what the caller
                        // then restores and deletes.
                        continuation.resume(file)
                    }

                    override fun onError(msg: String) {
                        L.e("RemoteBackup", "Download failed: $msg")
                        // An error resumes with null, so the failure reaches pullAndMerge as a
                        // value and never as an exception.
                        continuation.resume(null)
                    }
                }
            )
        }

    //endregion

    //region 上传

    /**
     * 创建本地备份并上传到服务器
     * @return 同步详细结果，包含状态描述
     */
    suspend fun pushBackup(): SyncDetail = withContext(Dispatchers.IO) {
        try {
            // 1. 创建本地备份文件
            val backupPath = BackupHelper.backup()
            // BackupHelper signals failure with an empty path.
            if (backupPath.isEmpty()) {
                return@withContext SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_create_failed))
            }

            val backupFile = File(backupPath)

            // 2. 计算本地备份MD5
            val md5 = getFileMd5(backupFile)

            // MD5缓存：上次上传成功的备份MD5
            val currentBackupMd5 = getLastBackupMd5()

            // 3. 比较MD5，跳过未变化的备份
            if (md5 == currentBackupMd5) {
                L.d("RemoteBackup","pushBackup,md5:$md5 lastMd5:$currentBackupMd5")
                L.d("RemoteBackup", "Local backup MD5 unchanged, skip upload")
                backupFile.delete()
                return@withContext SyncDetail(
                    SyncResult.NO_CHANGE,
                    loadStringRes(R.string.backup_no_change)
                )
            }

            L.d("RemoteBackup", "Uploading backup file, md5: $md5")

            // 4. 上传到云存储
            val remoteName = "golite_backup_${F.user.userId}_${UUID.randomUUID()}"
            // The upload reads the file at backupPath, so the delete below must come after it; the
            // file is removed whether or not the upload succeeded.
            val uploadResult = CloudStore.uploadSuspend(backupPath, remoteName)

            // 清理本地临时文件
            backupFile.delete()

            // On a storage failure the server is never told about the file, and neither the MD5
            // nor the timestamp changes.
            if (!uploadResult.isSuccess) {
                return@withContext SyncDetail(
                    SyncResult.ERROR,
                    loadStringRes(R.string.backup_upload_file_failed, uploadResult.msg)
                )
            }

            // 5. 通知服务器备份信息
            val params = BackupUploadParams(
                userId = F.user.userId.toString(),
                fileUrl = uploadResult.url,
                fileMd5 = md5
            )

            // Mirrors the request handling in pullAndMerge: 200 gives Ok, the two logout codes log
            // out locally and then give BizError, and thrown exceptions become OtherError.
            val response: ApiResponse<EmptyResult> = try {
                val glService = NetKits.create(GLService::class.java)
                val entity = glService.uploadBackup(params)
                when (entity.code) {
                    200 -> ApiResponse.Ok(entity.data ?: EmptyResult::class.java.newInstance(), entity.msg)
                    // 这些错误码需要本地登出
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
                    ApiResponse.OtherError(0, e)
                }
            }

            // Only this branch updates the stored MD5 and time. A skipped or failed upload leaves
            // cloud_backup_time unchanged, so syncIfNeeded keeps calling sync on later calls until
            // an upload succeeds.
            if (response is ApiResponse.Ok) {
                // 6. 上传成功：保存当前备份MD5
                saveLastBackupMd5(md5)

                // 7. 记录备份时间戳
                MMKV.defaultMMKV().encode(
                    "cloud_backup_time",
                    System.currentTimeMillis()
                )

                L.d("RemoteBackup", "Backup uploaded successfully")
                SyncDetail(SyncResult.SUCCESS, loadStringRes(R.string.backup_upload_success))
            } else {
                // API调用失败
                when (response) {
                    is ApiResponse.BizError -> {
                        // The server message is preferred, with the local string used only when it
                        // is null.
                        SyncDetail(SyncResult.ERROR, response.msg ?: loadStringRes(R.string.backup_upload_api_failed))
                    }
                    else -> {
                        SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_upload_network_error))
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in the steps above, such as a read error while hashing, ends up here
            // as ERROR with its message.
            L.e("RemoteBackup", "Push backup exception: ${e.message}")
            SyncDetail(SyncResult.ERROR, loadStringRes(R.string.backup_push_exception, e.message ?: ""))
        }
    }

    //endregion

    /**
     * 同步详细结果数据类
     * @param result 同步结果状态
     * @param message 结果描述信息
     */
    data class SyncDetail(
        val result: SyncResult,
        val message: String = ""
    )

    /**
     * 同步操作的执行结果
     */
    enum class SyncResult {
        /** 成功（有上传或合并操作） */
        SUCCESS,
        /** 无变化 */
        NO_CHANGE,
        /** 错误 */
        ERROR
    }
}
