/*
 * Semantics block that attaches the given Measurer2 to the node as its design info provider. This
 * lets anything reading the node's semantics query constraint layout design information through
 * that measurer.
 */
package emmo.golite.app.view.dialog

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.setDesignInfoProvider

class SetDesignInfoProvider(
    private val measurer: Measurer2
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.setDesignInfoProvider(measurer)
    }

}
