/*
 * Names the pk room to delete together with the endRequestBy value saying who asked to end it.
 */
package emmo.golite.app.entity.net.params

data class DeletePkParams(
    val pkRoomId:String,
    val endRequestBy:String
) : BaseParams()
