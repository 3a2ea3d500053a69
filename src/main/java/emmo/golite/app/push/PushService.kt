/*
 * Extends JPush's JCommonService without adding or overriding any members.
 */
package emmo.golite.app.push

import cn.jpush.android.service.JCommonService

class PushService : JCommonService() {
}
