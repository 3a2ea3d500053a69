/*
 * Measures and places the sticker layout's children through Measurer2, using the inline constraint
 * set. Each pass reads the content tracker and the remeasure state, so a write to either schedules
 * a new measure. performMeasure fills a map of placeables, and the layout block then hands that
 * map to performLayout, so measuring must come first.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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
import java.util.LinkedHashMap

internal class StickerConstraintMeasurePolicy(

        private val contentTracker: MutableState<Unit>,
        private val measurer: Measurer2,
        private val constraintSet: ConstraintSetForInlineDsl,
        private val optimizationLevel: Int,
        private val remeasureRequesterState: MutableState<Boolean>,

    ) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {

        // Filled by performMeasure and read again in the layout block; a fresh map on each pass
        // keeps no stale placeables.
        val map: MutableMap<Measurable, Placeable> = LinkedHashMap()

        // Read so that content changes trigger a new measure pass.
        contentTracker.value

        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            map,
            optimizationLevel
        )

        // Read so that remeasure requests trigger a new measure pass.
        remeasureRequesterState.value

        // The layout takes the size the solver computed for the given constraints.
        return layout(size.width, size.height) {
            measurer.performLayout(this, measurables, map)
        }
    }
}
