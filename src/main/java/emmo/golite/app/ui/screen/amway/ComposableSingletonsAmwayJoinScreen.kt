/*
 * Holds a reusable composable lambda that shows the AmwayJoinScreen.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.runtime.Composable

internal val amwayJoinScreenLambda: @Composable () -> Unit =
    { AmwayJoinScreen() }
