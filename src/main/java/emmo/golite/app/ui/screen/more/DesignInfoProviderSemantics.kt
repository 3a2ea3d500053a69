/*
 * Semantics block that sets the node's designInfoProvider to the given Measurer2, so design-time
 * tooling can read constraint layout measurement data.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

/**
 * Apply semantics that support design time features
 */
private class DesignInfoProviderSemantics(
    private val measurer: Measurer2
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.designInfoProvider = measurer
    }
}
