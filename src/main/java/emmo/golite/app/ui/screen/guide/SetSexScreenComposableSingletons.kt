/*
 * Holds one shared composable lambda that draws the progress logo at 0.2, the lowest value among
 * these guide screens.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.runtime.Composable
import emmo.golite.app.view.ProgressLogo

internal object SetSexScreenComposableSingletons {
    internal val progressLogo: @Composable () -> Unit = @Composable {
        ProgressLogo(0.2f)
    }
}
