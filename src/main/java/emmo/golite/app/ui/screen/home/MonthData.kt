/*
 * Holds a month label with its weight records; isSection defaults to false and weightList to
 * empty.
 */
package emmo.golite.app.ui.screen.home

import emmo.golite.app.entity.db.WeightRecord

data class MonthData(
    val month: String,
    val isSection: Boolean = false,
    val weightList: List<WeightRecord> = arrayListOf(),
    val weightRecord: WeightRecord,
)
