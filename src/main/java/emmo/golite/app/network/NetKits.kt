/*
 * Keeps one lazily built OkHttp client and one Retrofit instance that every created service
 * shares, so the first create call builds both and later calls reuse them. downloadFile goes
 * through the same shared instance via GLService and streams the response body to disk, reporting
 * the outcome to a FileDownloadListener.
 */
package emmo.golite.app.network

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import emmo.golite.app.F
import emmo.golite.app.R
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Builds the retrofit services of the app's backend. The base URL is the `host` string; every
 * request carries GLInterceptor's headers and bodies are converted with fastjson.
 */
object NetKits {

    /**
     * Allows 15 s to connect and 30 s for each read or write; addInterceptor registers
     * GLInterceptor as an application interceptor, so it runs once per call.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(GLInterceptor())
            .build()
    }

    /**
     * Built on first use; the base URL is read from the string resource at that moment and not
     * read again.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(F.app.getString(R.string.host))
            .client(client)
            .addConverterFactory(Retrofit2ConverterFactory())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    /**
     * Reified form: create<GLService>() resolves to create(GLService::class.java).
     */
    inline fun <reified T> create(): T = create(T::class.java)

    interface FileDownloadListener {
        fun onSuccess(file: File)
        fun onError(msg: String)
    }

    /**
     * Downloads an absolute URL into savePath; the listener is called once, on a background thread.
     */
    fun downloadFile(url: String, savePath: String, listener: FileDownloadListener) {
        create(GLService::class.java).downloadFile(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Checking the body for null as well as the status also turns a successful
                // response with no content into an error.
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    listener.onError("HTTP ${response.code()}")
                    return
                }
                try {
                    val file = File(savePath)
                    // Missing parent directories are created; if that fails, the error surfaces as
                    // an exception from outputStream below and is caught.
                    file.parentFile?.mkdirs()
                    // use closes both streams even when the copy throws.
                    body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    listener.onSuccess(file)
                } catch (e: Exception) {
                    // A partial file left by a failed write is removed before the error is
                    // reported.
                    File(savePath).delete()
                    listener.onError(e.message ?: e.toString())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network-level failures, such as a timeout or no connection, end here with no
                // file written.
                listener.onError(t.message ?: t.toString())
            }
        })
    }
}
