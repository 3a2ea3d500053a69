/*
 * Wraps a join code, the one value that identifies which pk to join.
 */
package emmo.golite.app.entity.net.params

data class JoinPkParams(
    val joinCode:String

) : BaseParams()
