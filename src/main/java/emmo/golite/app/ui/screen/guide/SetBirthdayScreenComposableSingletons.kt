/*
 * Holds one shared composable lambda that draws the progress logo at 0.4, between the sex (0.2)
 * and height (0.6) values.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.runtime.Composable
import emmo.golite.app.view.ProgressLogo

internal object SetBirthdayScreenComposableSingletons {
    internal val progressLogo: @Composable () -> Unit = @Composable {
        ProgressLogo(0.4f)
    }
}
