/*
 * Data holder for one weight record tied to a room, extending BaseParams.
 */
package emmo.golite.app.entity.net.params

data class UploadWeightParams(
    val pkRoomId: String,
    val weightType: Int,
    val weightDate: Long,
    val meridiemState: Int,
    val weight: Double
) : BaseParams()
