/*
 * Spawns rising circles on a timer and draws them on a Canvas. A LaunchedEffect loop adds bubbles
 * to a shared state list while it holds fewer than maxBubbles. Each bubble gets its own
 * Animatable, animated in a separate coroutine, and that coroutine removes the bubble once the
 * animation ends. The Canvas reads each Animatable as a height fraction, so bubbles are redrawn as
 * they rise.
 */
package emmo.golite.app.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

@Composable
fun BubbleRiseAnimation(
    modifier: Modifier,
    bubblesPerSecond: Int = 1,
    minRadius: Float = 6f,
    maxRadius: Float = 10f,
    minDuration: Int = 1000,
    maxDuration: Int = 2000,
    maxBubbles: Int = 6,
    color: Color = Color.White.copy(alpha = 0.4f)
) {

    val bubbles = remember { mutableStateListOf<Bubble>() }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        while (true) {
            // The cap is checked only before a batch, so a batch can overshoot it: with size 5,
            // maxBubbles 6 and bubblesPerSecond 3, the list reaches 8.
            if (bubbles.size < maxBubbles) {
                repeat(bubblesPerSecond) {
                    val r = Random.nextFloat() * (maxRadius - minRadius) + minRadius
                    val startX = Random.nextFloat()
                    // The upper bound is exclusive, so minDuration must be less than maxDuration.
                    val duration = Random.nextInt(minDuration, maxDuration)
                    // A value of 1 places the bubble at the bottom edge, and -0.2 ends it above
                    // the top.
                    val animY = Animatable(1f)

                    scope.launch {
                        animY.animateTo(
                            targetValue = -0.2f,
                            animationSpec = tween(durationMillis = duration, easing = LinearEasing)
                        )
                        // The bubble is found by its Animatable, which ties removal to the
                        // coroutine that animated it.
                        bubbles.removeIf { it.animatableY == animY }
                    }

                    bubbles.add(Bubble(x = startX, radius = r, animatableY = animY))
                }
            }
            // Integer division gives 1000 / 4 = 250 ms between batches, and bubblesPerSecond must
            // be non-zero.
            delay(1000L / bubblesPerSecond)
        }
    }

    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        bubbles.forEach { b ->
            val y = b.animatableY.value

            // x and y are fractions of the canvas, so y 0.5 on a 800 px canvas gives cy 400.
            val cx = b.x * w
            val cy = y * h

            // Calculate opacity based on Y position
            // Fade out when bubble is in top 20% of screen (y < 0.2)
            val alpha = if (y < 0.2f) {
                (y / 0.2f).coerceIn(0f, 1f)  // Linear fade from 0 to 1 over top 20%
            } else {
                1f  // Full opacity
            }

            // Only draw while the bubble is not fully transparent and not yet above the screen
            if (b.radius + cy > 0f && alpha > 0.01f) {  // Small threshold to avoid drawing fully transparent circles
                drawCircle(
                    color = color,
                    radius = b.radius,
                    center = Offset(cx, cy),
                    alpha = alpha
                )
            }
        }
    }
}
