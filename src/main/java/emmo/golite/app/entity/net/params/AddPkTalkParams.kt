package emmo.golite.app.entity.net.params

/**
 * pk对战间输入交流内容入参
 */
class AddPkTalkParams(
    val pkRoomId: String, // PK房间id
    val content: String // 输入的内容
) : BaseParams()
