/*
 * Measures and places the rating prompt's children through a Measurer2 that applies the inline
 * constraint set. performMeasure fills a fresh child-to-placeable map and returns the layout size,
 * and performLayout places children from that same map. Reading the content tracker and the
 * remeasure state ties this pass to RatingPromptContent and RatingPromptRemeasure, so a write from
 * either runs it again.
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

class RatingPromptMeasurePolicy(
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
        // Created per pass; it must be filled by performMeasure before performLayout reads it.
        val placeables = LinkedHashMap<Measurable, Placeable>()
        contentTracker.value // access the tracker, so that any changes, will cause a measure.
        val layoutSize = with(measurer) {
            performMeasure(
                constraints,
                layoutDirection,
                constraintSet,
                measurables,
                placeables,
                optimizationLevel
            )
        }
        remeasureRequesterState.value // touch the state; if a change happens,
        // a new pass will be issued

        return layout(layoutSize.width, layoutSize.height) {
            // Reuses the placeables measured above rather than measuring again.
            with(measurer) { performLayout(measurables, placeables) }
        }
    }
}
