/*
 * Pairs an opponent user id with a pk room id for declining a join.
 */
package emmo.golite.app.entity.net.params

data class DisagreeToJoinParams(
    val opponentUserId:String,
    val pkRoomId:String,
) : BaseParams()
