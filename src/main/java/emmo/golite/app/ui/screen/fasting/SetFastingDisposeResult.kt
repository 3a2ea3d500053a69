/*
 * Handed back from a DisposableEffect whose cleanup has nothing to undo.
 */
package emmo.golite.app.ui.screen.fasting

import androidx.compose.runtime.DisposableEffectResult

class SetFastingDisposeResult() : DisposableEffectResult{
    override fun dispose() = Unit
}
