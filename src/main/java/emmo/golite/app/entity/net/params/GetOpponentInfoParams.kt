/*
 * Wraps the single pk room id whose opponent info is being requested.
 */
package emmo.golite.app.entity.net.params

data class GetOpponentInfoParams(
    val pkRoomId:String,
) : BaseParams()
