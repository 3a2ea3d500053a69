/*
 * Holds one shared composable lambda that draws the progress logo at 0.8, just below the 1.0 used
 * by the Go screen.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.runtime.Composable
import emmo.golite.app.view.ProgressLogo

internal object SetWeightScreenComposableSingletons {
    internal val progressLogo: @Composable () -> Unit = @Composable {
        ProgressLogo(0.8f)
    }
}
