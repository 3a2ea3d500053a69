package emmo.golite.app.ui.screen.more

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

/**
 * Implementation of MeasurePolicy for the laying out widgets based on solving constraints. Will
 * call the constraint solver to layout the widgets during the measure call.
 */
private class RemindEditMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // performMeasure fills this map, and performLayout places the same entries.
        val placeables = mutableMapOf<Measurable, Placeable>()
        // This read registers the measure as an observer, so each write from the content reruns
        // it.
        contentTracker.value // give a hint that we have to recompose the content
        val size = measurer.performMeasure(
            constraints = constraints,
            layoutDirection = layoutDirection,
            constraintSet = constraintSet,
            measurables = measurables,
            placeables = placeables,
            optimizationLevel = optimizationLevel
        )
        // This value is read only so that flipping it forces a new measure pass.
        remeasureRequesterState.value
        return layout(size.width, size.height) {
            // Placement uses the placeables measured above, so both calls must see the same
            // measurables.
            measurer.performLayout(this, measurables, placeables)
        }
    }
}
