/*
 * A DisposableEffectResult whose dispose does nothing, for effects that need no cleanup.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.DisposableEffectResult

class OnDisposeResult : DisposableEffectResult {

    override fun dispose() = Unit

}
