package emmo.golite.app.entity.net.params

/**
 * 我的PK申请入参
 */
data class AgreeToJoinParams(
    val opponentUserId: String, // 好友用户id
    val pkRoomId: String // PK房间id
) : BaseParams()
