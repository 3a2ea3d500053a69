/*
 * Forces the paired measure policy to run again and the constraint set to be reapplied.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 *   Remeasure when a request comes in
 */
class RatingPromptRemeasure(private val remeasureRequesterState: MutableState<Boolean>, private val constraintSet: ConstraintSetForInlineDsl) : () -> Unit {
    override fun invoke() {
        // Flipping guarantees a changed value on every call, so each request invalidates the
        // reader.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.setKnownDirty(true)
    }
}
