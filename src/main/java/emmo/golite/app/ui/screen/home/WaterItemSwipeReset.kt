/*
 * Returns a swiped water item to anchor state 0 by animating, suspending until the animation
 * completes or is cancelled.
 */
package emmo.golite.app.ui.screen.home

import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.SwipeableState

@OptIn(ExperimentalWearMaterialApi::class)
internal class WaterItemSwipeReset(
    private val swipeableState: SwipeableState<Int>,
) {
    suspend fun reset() {
        swipeableState.animateTo(0)
    }
}
