/*
 * Rebuilds every outgoing OkHttp request with language, region, system-type and token headers,
 * then passes it on down the chain.
 */
package emmo.golite.app.network

import emmo.golite.app.F
import emmo.golite.app.utils.UserStore
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class GLInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder().apply {
            setHeaders(this)
        }.build()

        return chain.proceed(newRequest)
    }

    private fun setHeaders(requestBuilder: Request.Builder) {
        // The locale is read on each request, so a language change applies from the next call.
        val language = F.app.resources.configuration.locale.language
        requestBuilder.addHeader("Accept-Language",language)
        // The flag is "1" only when the language code ends with "zh", so "zh" gives 1 and "en"
        // gives 0.
        requestBuilder.addHeader("isChina",if (language.endsWith("zh")) "1" else "0")
        requestBuilder.addHeader("SystemType","2")
        requestBuilder.addHeader("token",UserStore.token)
    }
}
