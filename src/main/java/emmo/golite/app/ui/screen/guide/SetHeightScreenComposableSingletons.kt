/*
 * Holds one shared composable lambda that draws the progress logo at 0.6, between the birthday
 * (0.4) and weight (0.8) values.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.runtime.Composable
import emmo.golite.app.view.ProgressLogo

internal object SetHeightScreenComposableSingletons {
    internal val progressLogo: @Composable () -> Unit = @Composable {
        ProgressLogo(0.6f)
    }
}
