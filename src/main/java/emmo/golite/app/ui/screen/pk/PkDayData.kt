/*
 * Holds one day's timestamp, an optional weight item, and first and last flags.
 */
package emmo.golite.app.ui.screen.pk

import emmo.golite.app.entity.net.result.PkRoomBothWeightItem

data class PkDayData(
    val timestamp: Long,
    val weightItem: PkRoomBothWeightItem? = null,
    val isFirst: Boolean = false,
    val isLast: Boolean = false,
)
