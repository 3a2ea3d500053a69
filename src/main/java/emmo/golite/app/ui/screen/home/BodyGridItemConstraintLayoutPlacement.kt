/*
 * Performs the placement step of a custom layout by handing the placement scope, the measurables
 * and their placeables to measurer.performLayout; the instance itself keeps no state between
 * calls.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

internal class BodyGridItemConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
