/*
 * Supplies a DisposableEffectResult whose dispose does nothing, for effects that need no cleanup.
 */
package emmo.golite.app.ui.screen.home.component

import androidx.compose.runtime.DisposableEffectResult

class WeightPagerDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {
        // Nothing to clean up
    }
}
