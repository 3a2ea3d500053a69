/*
 * Plays a sticker's staggered entrance: it snaps scale, rotation and alpha to their starting
 * values, waits a delay based on the sticker's list position, then animates all three to their
 * resting values. One launched coroutine does the reset and the wait. Three child coroutines run
 * the tweens at the same time, each on its own timing.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 貼圖進場緩入動畫，交錯播放。
 */
internal class StickerEntranceLauncher(
    private val scope: CoroutineScope,
    private val scale: Animatable<Float, AnimationVector1D>,
    private val initScale: Float,
    private val rotation: Animatable<Float, AnimationVector1D>,
    private val initRotation: Float,
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val initAlpha: Float,
    private val iconList: List<Int>,
    private val index: Int,
) {
    fun start() {
        scope.launch {
            // Snapping first means a repeated start replays the entrance from the initial pose
            // rather than from where the last run stopped.
            scale.snapTo(initScale)
            rotation.snapTo(initRotation)
            alpha.snapTo(initAlpha)

            // The wait shrinks as index grows, so higher indices enter first: with 5 icons, index
            // 4 waits 70 ms and index 0 waits 350 ms.
            delay((iconList.size - index) * 70L)

            // Separate child launches let scale, rotation and alpha animate concurrently, and the
            // outer coroutine completes only after all three finish.
            launch {
                scale.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(
                        durationMillis = 300,
                        delayMillis = 0,
                        easing = LinearOutSlowInEasing,
                    ),
                )
            }
            launch {
                rotation.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(
                        durationMillis = 500,
                        delayMillis = 0,
                        easing = LinearOutSlowInEasing,
                    ),
                )
            }
            // Alpha reaches full opacity after 100 ms, while scale keeps easing until 300 ms and
            // rotation until 500 ms.
            launch {
                alpha.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(
                        durationMillis = 100,
                        delayMillis = 0,
                        easing = LinearEasing,
                    ),
                )
            }
        }
    }
}
