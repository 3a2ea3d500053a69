/*
 * Requests a new measurement of the meal grid item by flipping the toggle that the measure policy
 * reads, and it flags the inline constraint set as dirty.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class EatGridItemRemeasureAction(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {

    override operator fun invoke() {
        // Negating the value changes it on every call (false to true to false), so each call is a
        // write that invalidates the measure policy.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.knownDirty = true
    }
}
