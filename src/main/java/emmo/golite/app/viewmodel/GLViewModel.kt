/*
 * Unwraps network results for subclasses. apiRequest runs the given call. An Ok result returns its
 * data. Both error kinds return null, after an optional top toast. Callers treat null as failure.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.view.GlobalTopToast

open class GLViewModel : ViewModel(){


     suspend fun <T> apiRequest(
        showErrorToast: Boolean = true,
        block: suspend () -> ApiResponse<T>
    ): T? {
        return when (val result = block()) {
            is ApiResponse.Ok -> {
                result.data
            }

            is ApiResponse.BizError -> {
                if (showErrorToast) {
                    // Uses the server message if there is one, otherwise the generic network tip.
                    val msg =
                        if (!result.msg.isNullOrBlank()) result.msg else loadStringRes(R.string.network_error_tips)
                    GlobalTopToast.showMessage(msg)
                }
                null
            }

            is ApiResponse.OtherError -> {
                if (showErrorToast) {
                    var errorMsg = result.throwable.message ?: ""
                    val host = loadStringRes(R.string.host)
                    try {
                        // Strips the scheme and one trailing slash from the host resource so it
                        // can be matched inside the exception text.
                        val host1 = host.replace("http://", "")
                            .replace("https://", "")
                        val networkTips = loadStringRes(R.string.network_error_tips)
                        val cleanHost = if (host1.endsWith("/")) {
                            host1.substring(0, host1.length - 1)
                        } else {
                            host1
                        }
                        // Empty messages and messages containing the host get the generic tip. Any
                        // other message is shown as it is.
                        if (errorMsg.isEmpty() || errorMsg.contains(cleanHost)) {
                            GlobalTopToast.showMessage(networkTips)
                        } else {
                            GlobalTopToast.showMessage(errorMsg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                null
            }
        }
    }
}
