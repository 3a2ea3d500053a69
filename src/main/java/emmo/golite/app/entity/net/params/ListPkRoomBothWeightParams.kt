/*
 * Wraps the one pk room id for listing the weights of both sides.
 */
package emmo.golite.app.entity.net.params

data class ListPkRoomBothWeightParams(
    val pkRoomId:String
) : BaseParams()
