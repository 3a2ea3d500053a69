/*
 * Pairs a ranking list, which defaults to empty, with a nullable myRank entry.
 */
package emmo.golite.app.entity.net.result

data class PkRankResult(
    val rankList: List<PkRankItem> = emptyList(),
    val myRank: PkRankItem? = null,
)
