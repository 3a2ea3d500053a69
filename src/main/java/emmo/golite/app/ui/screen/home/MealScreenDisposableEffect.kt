/*
 * Supplies an empty dispose step, so leaving the meal screen's effect does nothing.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.DisposableEffectResult

class MealScreenDisposableEffect : DisposableEffectResult {
    override fun dispose() {
    }
}
