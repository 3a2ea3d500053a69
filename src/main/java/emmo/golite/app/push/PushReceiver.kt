/*
 * Receives JPush custom messages and reads the JSON string stored under "pushExtras" in the
 * message's extra field. It maps that string to GLPushInfo with fastjson and hands it to
 * PushMessageHandler, logging whether it was handled. Notification arrivals are only logged.
 */
package emmo.golite.app.push

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.alibaba.fastjson.JSON
import emmo.golite.app.utils.L

class PushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        L.d("PushReceiver", "onNotifyMessageArrived: " + message)
    }

    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
        L.d("PushReceiver", "onMessage: " + message.toString())
        val message_extras = message?.extra
        // A null or empty extra string, or one without a pushExtras key, is logged and otherwise
        // ignored.
        if (message_extras?.isNotEmpty() == true) {
            val extrasObJ = JSON.parseObject(message_extras)
            if (extrasObJ.containsKey("pushExtras")) {
                val pushExtras = extrasObJ.getString("pushExtras")
                val pushInfo = JSON.parseObject(pushExtras,GLPushInfo::class.java)
                val isHandled = PushMessageHandler.handle(pushInfo)
                L.d("PushReceiver", "isHandled: " + isHandled )
            }
        }
    }

}
