/*
 * Holds one push payload as an immutable value; only type must be supplied.
 */
package emmo.golite.app.push

/**
 * Other fields default to null, except id and content (empty string) and createTime (0); data
 * class equality compares all of them.
 */
data class GLPushInfo(
    val herUserAvatarUrl: String? = null,
    val herUserId: String? = null,
    val herUserName: String? = null,
    val messageId: String? = null,
    val myUserAvatarUrl: String? = null,
    val myUserId: String? = null,
    val myUserName: String? = null,
    val pkName: String? = null,
    val pkRoomId: String? = null,
    val type: String,
    val winnerUsername: String? = null,
    val winnerAvatarUrl: String? = null,
    val loserUsername: String? = null,
    val penalties: String? = null,
    val id: String? = "",
    val userId: String? = null,
    val content: String? = "",
    val createBy: String? = null,
    val createTime: Long? = 0,
    val avatarUrl: String? = null,
    val userName: String? = null
)
