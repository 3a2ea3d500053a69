/*
 * Measure policy that solves the children's constraints with Measurer2, then sizes the layout to
 * the solved width and height. One map of measurables to placeables is filled by performMeasure
 * and read by performLayout, so placement always follows the measure from the same call.
 */
package emmo.golite.app.view.dialog

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class EditWeightMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Unit>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val map = LinkedHashMap<Measurable, Placeable>()
        // The value is discarded. Reading the state during measure makes Compose remeasure when it
        // changes, and the remeasureRequesterState read below works the same way.
        contentTracker.value
        val result = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            map,
            optimizationLevel
        )
        remeasureRequesterState.value
        return layout(result.width, result.height) {
            measurer.performLayout(this, measurables, map)
        }
    }
}
