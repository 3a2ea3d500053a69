/*
 * Describes one ranked PK room that pairs an owner with an opponent; every field defaults to null,
 * and rank and score are held as strings.
 */
package emmo.golite.app.entity.net.result

data class PkRankItem(
    val pkRoomId: String? = null,
    val pkName: String? = null,
    val ownerUserId: String? = null,
    val ownerUsername: String? = null,
    val ownerAvatarUrl: String? = null,
    val opponentUserId: String? = null,
    val opponentUsername: String? = null,
    val opponentAvatarUrl: String? = null,
    val rank: String? = null,
    val score: String? = null,
)
