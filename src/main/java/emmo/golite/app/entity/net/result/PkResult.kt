/*
 * Wraps one nullable PkTotalMsg, which defaults to null.
 */
package emmo.golite.app.entity.net.result

data class PkResult(
    val pkTotalMsg: PkTotalMsg? = null,
)
