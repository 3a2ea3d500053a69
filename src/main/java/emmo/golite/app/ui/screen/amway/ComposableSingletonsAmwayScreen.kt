/*
 * Holds one reusable composable lambda that shows the AmwayScreen.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.runtime.Composable

internal val amwayScreenLambda: @Composable () -> Unit =
    { AmwayScreen() }
