/*
 * Resolves file paths to URIs and copies what a URI points to into the app's private temp folder.
 * The path lookup tries the MediaStore image table before a plain file URI; copying runs on the IO
 * dispatcher and reports failure as null.
 */
package emmo.golite.app.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UriUtils {

    /**
     * 获取该文件的 URI
     */
    fun getUriFromPath(context: Context, filePath: String): Uri? {
        // 查找文件对应的 Content URI
        val projection = arrayOf(MediaStore.Images.Media._ID)
        // Matches the stored DATA path exactly, so only images indexed by MediaStore are found
        // here.
        val selection = MediaStore.Images.Media.DATA + " = ?"
        val selectionArgs = arrayOf(filePath)
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )
        cursor?.use {
            if (it.moveToFirst()) {
                val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }

        // 如果找不到 Content URI，且文件存在，则直接使用文件 URI
        val file = File(filePath)
        // A file outside the MediaStore index still gets a file URI; a path that does not exist
        // returns null.
        if(file.exists()){
            return Uri.fromFile(file)
        }
        return null
    }

    /**
     * 将 Uri 指向的文件复制到应用私有目录，并返回该文件的 File 对象。
     */
    suspend fun copyUriToAppTempFile(context: Context, uri: Uri): File? = withContext(Dispatchers.IO) {
        try {
            // 1. 获取输入流
            val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return@withContext null

            // 2. 生成一个临时的、唯一的文件名
            val fileName = "temp_file_${System.currentTimeMillis()}"

            // 3. 创建指向应用私有目录下 temp 目录的文件对象
            val tempDir = File(context.filesDir, "temp")
            // The mkdirs result is not checked, so a failure to create the folder shows up when
            // the output stream opens.
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }
            val tempFile = File(tempDir, fileName)

            // 4. 将输入流中的数据写入到临时文件
            inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }

            // 5. 成功后返回这个新创建的私有文件
            return@withContext tempFile

        } catch (e: Exception) {
            // Any exception, such as a failed open or write, is printed and yields null.
            e.printStackTrace()
            return@withContext null
        }
    }
}
