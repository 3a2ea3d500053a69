/*
 * Measures the constraint layout by handing the children and the fixed constraint set to
 * Measurer2, then returns a layout of the computed size. Its placement step reuses the placeables
 * found here.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

internal class EditWeightBottomSheetConstraintMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Unit>
):MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // performMeasure fills this map, and the same map goes to the placement object, so placing
        // uses exactly this pass's placeables.
        val placeableMap = mutableMapOf<Measurable, Placeable>()
        // The value is unused; the read makes each write from the content's invoke schedule a new
        // measure.
        val size = contentTracker.value.let {
            measurer.performMeasure(
                constraints = constraints,
                layoutDirection = layoutDirection,
                constraintSet = constraintSet,
                measurables = measurables,
                placeableMap = placeableMap,
                optimizationLevel = optimizationLevel,
            )
        }
        // Read only to subscribe: a write to remeasureRequesterState forces this policy to measure
        // again.
        remeasureRequesterState.value
        return layout(
            width = size.width,
            height = size.height,
            placementBlock = EditWeightBottomSheetConstraintPlacement(measurer, measurables, placeableMap)
        )
    }
}
