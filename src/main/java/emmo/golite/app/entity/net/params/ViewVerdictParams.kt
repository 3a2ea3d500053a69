/*
 * Data holder pairing a verdict id with a room id, extending BaseParams.
 */
package emmo.golite.app.entity.net.params

data class ViewVerdictParams(
    val pkVerdictId: String,
    val pkRoomId: String
) : BaseParams()
