/*
 * Pairs two PkRoomWeight values for one room and weightDate; every field defaults to null.
 */
package emmo.golite.app.entity.net.result

data class PkRoomBothWeightItem(
    val pkRoomId: String? = null,
    val winnerUserId: String? = null,
    val weightDate: String? = null,
    val myselfWeight: PkRoomWeight? = null,
    val opponentWeight: PkRoomWeight? = null
)
