/*
 * Wraps the single id of the pk talk entry to delete, with value equality from the data class.
 */
package emmo.golite.app.entity.net.params

data class DelPkTalkParams(
    val id:String,
) : BaseParams()
