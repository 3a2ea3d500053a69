/*
 * Wraps a list of AmwayInfo entries, which defaults to an empty list.
 */
package emmo.golite.app.entity.net.result

data class AmwayHistoryResult(
    val operateActivitiesList: List<AmwayInfo> = listOf()
)
