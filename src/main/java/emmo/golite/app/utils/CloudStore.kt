package emmo.golite.app.utils

import emmo.golite.app.F
import emmo.golite.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Object storage for photos and backup files. A file is stored under its remote name with a PUT
 * to `<host>store/<name>`; the answer's `url` is the absolute address that reads it back.
 */
object CloudStore {

    class UploadResult(val isSuccess: Boolean, val url: String = "", val msg: String = "")

    private val client by lazy { OkHttpClient() }

    suspend fun uploadSuspend(path: String, name: String): UploadResult = withContext(Dispatchers.IO) {
        try {
            val file = File(path)
            val request = Request.Builder()
                .url(F.app.getString(R.string.host) + "store/" + name)
                .put(file.asRequestBody("application/octet-stream".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    UploadResult(false, msg = "HTTP ${response.code}: $text")
                } else {
                    UploadResult(true, url = com.alibaba.fastjson.JSON.parseObject(text).getString("url"))
                }
            }
        } catch (e: Exception) {
            UploadResult(false, msg = e.message ?: e.toString())
        }
    }
}
