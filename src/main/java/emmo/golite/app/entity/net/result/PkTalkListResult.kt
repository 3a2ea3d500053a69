/*
 * One page of PK chat records, with paging counters that default to zero.
 */
package emmo.golite.app.entity.net.result

data class PkTalkListResult(
    val records: List<PkTalkRecord>? = null,
    val size: Int = 0,
    val current: Int = 0,
    val total: Int = 0,
    val pages: Int = 0
)
