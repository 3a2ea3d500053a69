/*
 * Measures the meal grid item through a Measurer2 against the inline constraint set. It reads the
 * content tracker and the remeasure toggle so that a write to either one reruns measurement. The
 * placeables produced here are carried into placement through a shared map.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class EatGridItemMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // A new map is made for each pass; performMeasure fills it and the placement lambda later
        // reads it.
        val map = mutableMapOf<Measurable, Placeable>()

        // Read state instances that will trigger a new snapshot when changed
        contentTracker.value

        val measureResult = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            map,
            optimizationLevel
        )
        // Reading the toggle subscribes this measurement to EatGridItemRemeasureAction, which
        // flips the toggle to force a new pass.
        remeasureRequesterState.value

        // The item takes the size that the measurer computed, and placement is deferred to the
        // lambda, which uses this pass's measurables and map.
        return layout(
            measureResult.width,
            measureResult.height,
            placementBlock = EatGridItemPlacementLambda(
                measurer,
                measurables,
                map
            )
        )
    }
}
