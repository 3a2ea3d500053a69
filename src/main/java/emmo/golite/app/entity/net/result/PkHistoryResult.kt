/*
 * Wraps a list of PkHistoryItem entries in pkVerdictList, which is empty by default.
 */
package emmo.golite.app.entity.net.result

data class PkHistoryResult(val pkVerdictList: List<PkHistoryItem> = emptyList())
