/*
 * Extends nothing, unlike most siblings, and names the user id and pk room id for a clock-in push.
 */
package emmo.golite.app.entity.net.params

data class PushClockInParams(
    val userId:String,
    val pkRoomId:String
)
