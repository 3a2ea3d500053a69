/*
 * Holds a reusable composable lambda that shows the AmwayHistoryScreen.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.runtime.Composable

internal val amwayHistoryScreenLambda: @Composable () -> Unit =
    { AmwayHistoryScreen() }
