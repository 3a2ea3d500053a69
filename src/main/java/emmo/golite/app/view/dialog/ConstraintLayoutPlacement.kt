/*
 * Adapts a Measurer2 into a placement block: when a layout runs its placement phase, this has the
 * measurer position the given measurables, using the placeables already stored in the shared map.
 */
package emmo.golite.app.view.dialog

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * Places the measured children of the constraint layout.
 */
class ConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        // performLayout is called with the measurer as receiver and PlacementScope as target, so
        // it needs both in scope.
        with(measurer) {
            scope.performLayout(
                measurables,
                placeableMap
            )
        }
    }
}
