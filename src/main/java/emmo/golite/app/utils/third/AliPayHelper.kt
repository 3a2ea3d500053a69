/*
 * Runs an Alipay payment for an order string and reports the outcome to a listener. pay launches a
 * coroutine on the IO dispatcher in the activity's lifecycle scope and calls the blocking payV2
 * there. It then switches to the main thread to call one listener method, chosen by resultStatus.
 */
package emmo.golite.app.utils.third

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AliPayHelper {

    fun pay(activity: AppCompatActivity, info: String, listener: AliPayListener) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val payTask = PayTask(activity)
            val result = payTask.payV2(info, true)
            // If the result map has no resultStatus key, no listener method is called.
            if (result.containsKey("resultStatus")) {
                val resultStatus = result["resultStatus"]

                withContext(Dispatchers.Main) {
                    // For example, "8000" leads to onError with the pay_confirming text rather
                    // than onSuccess. Any code other than the three listed leads to onError with
                    // pay_error.
                    when (resultStatus) {
                        "9000" -> listener.onSuccess()
                        "8000" -> listener.onError(loadStringRes(R.string.pay_confirming))
                        "6001" -> listener.onCancel()
                        else -> listener.onError(loadStringRes(R.string.pay_error))
                    }
                }
            }
        }
    }

    interface AliPayListener {
        fun onSuccess()
        fun onError(msg: String)
        fun onCancel()
    }
}
