/*
 * Wraps one optional PK history item as the verdict, null by default.
 */
package emmo.golite.app.entity.net.result

data class PkVerdictResult(
    val pkVerdict: PkHistoryItem? = null
)
