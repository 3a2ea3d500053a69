/*
 * Supplies a DisposableEffect result whose dispose step does nothing.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.DisposableEffectResult

internal class CalendarScreenDisposableEffect : DisposableEffectResult {
    override fun dispose() {}
}
