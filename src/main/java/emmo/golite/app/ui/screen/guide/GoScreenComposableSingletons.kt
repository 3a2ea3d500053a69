/*
 * Holds one shared composable lambda that draws the progress logo at 1.0, its full value.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.runtime.Composable
import emmo.golite.app.view.ProgressLogo

internal object GoScreenComposableSingletons {
    internal val progressLogo: @Composable () -> Unit = @Composable {
        ProgressLogo(1.0f)
    }
}
