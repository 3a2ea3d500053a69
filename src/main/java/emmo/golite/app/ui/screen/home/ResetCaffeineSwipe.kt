/*
 * Suspends while animating the caffeine swipe state back to anchor value 0, and resumes once the
 * animation ends.
 */
package emmo.golite.app.ui.screen.home

import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.SwipeableState

/**
 * 复位
 */
@OptIn(ExperimentalWearMaterialApi::class)
internal suspend fun resetCaffeineSwipe(swipeableState: SwipeableState<Int>) {
    swipeableState.animateTo(0)
}
