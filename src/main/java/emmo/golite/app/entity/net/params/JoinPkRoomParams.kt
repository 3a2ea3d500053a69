/*
 * Wraps a pk room id to join by id rather than by a join code.
 */
package emmo.golite.app.entity.net.params

data class JoinPkRoomParams(
    val pkRoomId:String
) : BaseParams()
