/*
 * Holds one shared composable lambda that renders MoreScreen with no arguments.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.Composable

object ComposableSingletonsMoreScreen {
    internal val `lambda$966428764`: @Composable (() -> Unit) = { MoreScreen(); }
}
