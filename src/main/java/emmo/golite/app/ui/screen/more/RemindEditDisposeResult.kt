/*
 * Effect result with an empty dispose, so disposal releases nothing.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.runtime.DisposableEffectResult

private class RemindEditDisposeResult : DisposableEffectResult {
    override fun dispose() {
    }
}
