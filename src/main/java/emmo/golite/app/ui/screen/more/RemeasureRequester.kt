package emmo.golite.app.ui.screen.more

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * Toggles the remeasure state and marks the constraint set dirty to force a new measure pass.
 */
private class RemeasureRequester(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {
    override fun invoke() {
        // Flipping always changes the value, so every call triggers observers, even when called
        // twice.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.setKnownDirty(true)
    }
}
