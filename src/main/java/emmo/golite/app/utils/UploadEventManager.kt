/*
 * Sends a Umeng analytics event with the app context, attaching the key-value map only when one is
 * given.
 */
package emmo.golite.app.utils

import com.umeng.analytics.MobclickAgent

import emmo.golite.app.F

object UploadEventManager {
    fun uploadEvent(eventId:String,map:Map<String,String>?=null){
        if (map == null){
            MobclickAgent.onEvent(F.app, eventId)
        }else{
            MobclickAgent.onEventObject(F.app, eventId, map)
        }
    }
}
