/*
 * One chat message in a PK room; id and content default to empty, createTime to 0, and the other
 * fields to null.
 */
package emmo.golite.app.entity.net.result

data class PkTalkRecord(
    val id: String = "",
    val userId: String? = null,
    val pkRoomId: String? = null,
    val content: String = "",
    val createBy: String? = null,
    val createTime: Long = 0L,
    val avatarUrl: String? = null,
    val userName: String? = null
)
