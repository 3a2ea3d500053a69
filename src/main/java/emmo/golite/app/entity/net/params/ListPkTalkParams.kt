/*
 * Pages pk talk within one room by current page and page size; being a plain class, instances are
 * compared by identity.
 */
package emmo.golite.app.entity.net.params

class ListPkTalkParams(
    val current:Int,
    val size:Int,
    val pkRoomId:String
) : BaseParams()
