/*
 * Shows content that slides up from below while fading in, holds still, then keeps sliding up
 * while fading out. One Animatable progress value runs from 0 to 2 across the whole sequence. A
 * LaunchedEffect keyed on visible drives that value and calls onComplete at the end, while the
 * drawing code maps progress to offset and alpha.
 */
package emmo.golite.app.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.ranges.coerceIn

@Composable
fun SlideInThenOut(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enterDuration: Int = 500,
    stayDuration: Int = 2000,
    exitDuration: Int = 500,
    offsetDistance: Dp = 100.dp,
    onComplete: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // 0..1 is the enter phase, 1..2 the exit phase
    val progress = remember { Animatable(0f) }

    LaunchedEffect(visible) {
        if (!visible) {
            // A cancelled run jumps to its fully exited state so nothing stays drawn.
            if (progress.value > 0f) progress.snapTo(2f)
            return@LaunchedEffect
        }

        // Resets to 0 before each run so that showing the content again restarts its entry from
        // below.
        progress.animateTo(0f, tween(0))

        progress.animateTo(1f, tween(enterDuration, easing = LinearEasing))

        // During the hold, progress rests at 1, which gives full alpha and zero offset.
        delay(stayDuration.toLong())

        progress.animateTo(2f, tween(exitDuration, easing = LinearEasing))

        // Runs only if the sequence finishes, because a change to visible cancels this coroutine
        // first.
        onComplete?.invoke()
    }

    // Skips drawing only when the content is hidden and was never animated; a snapped value of 2
    // still composes the content at alpha 0.
    if (!visible && progress.value == 0f) return

    val t = progress.value

    // With t = 1.5, this gives 2 - 1.5 = 0.5.
    val alpha = (if (t <= 1f) t else 2f - t).coerceIn(0f, 1f)

    Box(
        modifier = modifier
            .offset {
                val offsetPx = offsetDistance.toPx()
                // With offsetPx = 100, t = 0.25 gives y = 75 (below), and t = 1.5 gives y = -50
                // (above).
                IntOffset(
                    x = 0,
                    y = if (t <= 1f) ((1f - t) * offsetPx).toInt() else (-(t - 1f) * offsetPx).toInt()
                )
            }
            .alpha(alpha)
    ) {
        content()
    }
}
