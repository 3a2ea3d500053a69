/*
 * A disposable effect result whose dispose does nothing, so disposing it releases nothing.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.DisposableEffectResult

internal class CaffeineDialogDisposable : DisposableEffectResult {
    override fun dispose() {}
}
