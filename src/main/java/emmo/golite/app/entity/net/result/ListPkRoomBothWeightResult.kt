/*
 * Wraps a list of PkRoomBothWeightItem entries, which is empty when none are given.
 */
package emmo.golite.app.entity.net.result

data class ListPkRoomBothWeightResult(val pkRoomBothWeightList: List<PkRoomBothWeightItem> = emptyList())
