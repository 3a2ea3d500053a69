/*
 * Unlike most sibling params it extends nothing, and it carries a user id, a pk room id and a
 * weight date held as a Long.
 */
package emmo.golite.app.entity.net.params

data class EncourageParams(
    val userId:String,
    val pkRoomId:String,
    val weightDate:Long,
)
