/*
 * Defaults rankType to "DAY" and pkRoomId to an empty string, so ListPkRankParams() can be built
 * with no arguments at all.
 */
package emmo.golite.app.entity.net.params

data class ListPkRankParams(
    val rankType:String= "DAY",
    val pkRoomId:String = "",

) : BaseParams()
