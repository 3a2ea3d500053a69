/*
 * Exports every row of eleven record tables to JSON files in a fresh cache subfolder, packs them
 * into a zip in the cache directory and returns the zip's absolute path. backup drives the flow:
 * exportToJson reads one box and appends its file to a shared list, zipFiles writes that list in
 * order into the archive, and getFileMd5 hashes the result for the log. The temporary folder is
 * removed on every exit, while the zip stays in the cache directory.
 */
package emmo.golite.app.utils.backup

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import emmo.golite.app.F
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WorkoutRecord
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.ArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object BackupHelper {
    fun backup(): String {
        val cacheDir = F.app.cacheDir
        // Named by the current millisecond so each run gets its own folder.
        val tempDir = File(cacheDir, "backup_${System.currentTimeMillis()}")
        if (!tempDir.exists()) tempDir.mkdirs()

        try {
            val fileList: MutableList<File> = ArrayList()

            // export all tables to json files, pack them into a zip and log its checksum
            exportToJson(tempDir, CircumferenceRecord::class.java, fileList)
            exportToJson(tempDir, DailyRecord::class.java, fileList)
            exportToJson(tempDir, FastingRecord::class.java, fileList)
            exportToJson(tempDir, FoodMealRecord::class.java, fileList)
            exportToJson(tempDir, MilestoneRecord::class.java, fileList)
            exportToJson(tempDir, WaterRecord::class.java, fileList)
            exportToJson(tempDir, WeightRecord::class.java, fileList)
            exportToJson(tempDir, WorkoutRecord::class.java, fileList)
            exportToJson(tempDir, CheckInRecord::class.java, fileList)
            exportToJson(tempDir, SelfTalkRecord::class.java, fileList)
            exportToJson(tempDir, CaffeineRecord::class.java, fileList)

            // A second clock read, so this stamp can differ from the folder's.
            val zipFile = File(cacheDir, "backup_${System.currentTimeMillis()}.zip")
            zipFiles(fileList, zipFile)

            val md5 = getFileMd5(zipFile)
            Log.d("BackupHelper", "backup zip md5: $md5")
            return zipFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in export, zipping or hashing yields an empty path instead of throwing.
            return ""
        } finally {
            tempDir.deleteRecursively()
        }
    }

    // 导出数据到JSON文件
    private fun<T> exportToJson(tempDir: File, clazz: Class<T>, fileList: MutableList<File>) {
        val data = ObjectBox.store.boxFor(clazz).all
        // This feature writes repeated objects in full rather than as fastjson $ref references.
        val json = JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect)
        val file = File(tempDir, BackupConstants.getFileName(clazz))
        file.writeText(json)
        fileList.add(file)
    }

    // 压缩文件
    private fun zipFiles(files: List<File>, zipFile: File) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
            for (file in files) {
                // Uses only the bare file name, so the archive is flat with one entry per table.
                val entry = ZipEntry(file.name)
                // A fixed entry time keeps the archive bytes, and so the logged MD5, from varying
                // with when the files were written.
                entry.time = 0 // 固定时间戳
                zos.putNextEntry(entry)
                FileInputStream(file).use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }

    private fun getFileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { inputStream ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each digest byte becomes two lowercase hex digits, e.g. byte -1 gives ff, so the 16-byte
        // MD5 yields 32 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
