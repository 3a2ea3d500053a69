/*
 * An infinite transition sweeps a phase from 0 to 2π, and WaveLoading passes it, or 0 when
 * stopped, to drawWave twice on a Canvas: the back layer a quarter cycle ahead, then the fore
 * layer on top, with content drawn over both. drawWave builds a closed path from the bottom-left
 * corner, along a sine sampled every 4 px, to the bottom-right corner, and fills it as its
 * DrawType says.
 */
package emmo.golite.app.view.wave

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.sin

/**
 * How a wave layer is painted.
 */
sealed class DrawType {
    /**
     * DrawColor is the only variant, so the when in drawWave covers every case with it alone.
     */
    data class DrawColor(val color: Color) : DrawType()
}

/**
 * Liquid filled to progress (0..1) of the height, with a back and a fore sine wave whose crest is
 * amplitude × half the height. The waves travel one width every 2 s / velocity unless isStopped.
 * content is drawn above the liquid.
 */
@Composable
fun WaveLoading(
    modifier: Modifier = Modifier.fillMaxSize(),
    foreDrawType: DrawType,
    backDrawType: DrawType,
    progress: Float,
    amplitude: Float = 0.15f,
    velocity: Float = 1f,
    isStopped: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // Example: velocity 2 gives 1000 ms per cycle, and zero or a negative velocity is clamped to
    // 0.01, giving 200000 ms. Restarting at 0 after 2π shows no jump because the sine repeats.
    val moving by rememberInfiniteTransition(label = "wave").animateFloat(
        initialValue = 0f,
        targetValue = 2 * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            tween((2000 / velocity.coerceAtLeast(0.01f)).toInt(), easing = LinearEasing),
            RepeatMode.Restart
        ),
        label = "phase"
    )
    // Stopping only freezes the drawn phase at 0; the transition keeps running.
    val phase = if (isStopped) 0f else moving
    Box(modifier = modifier) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The back wave is drawn first so the fore wave covers it, and its π/2 offset keeps
            // the two crests apart.
            drawWave(backDrawType, progress, amplitude, phase + PI.toFloat() / 2)
            drawWave(foreDrawType, progress, amplitude, phase)
        }
        content()
    }
}

private fun DrawScope.drawWave(drawType: DrawType, progress: Float, amplitude: Float, phase: Float) {
    // A progress of 0 or below draws nothing, and a progress above 1 is clamped to a full fill.
    if (progress <= 0f) return
    // Example: height 200 and progress 0.25 put the level at y = 150; amplitude 0.15 gives amp 15,
    // so the surface moves between 135 and 165.
    val level = size.height * (1f - progress.coerceAtMost(1f))
    val amp = amplitude * size.height / 2
    val path = Path().apply {
        moveTo(0f, size.height)
        var x = 0f
        while (x <= size.width) {
            // One full sine period spans the width.
            lineTo(x, level + amp * sin(2 * PI.toFloat() * x / size.width + phase))
            x += 4f
        }
        // The 4 px steps can stop short of the width, so the surface is ended exactly at the right
        // edge, where sin(2π + phase) matches the curve at x = width.
        lineTo(size.width, level + amp * sin(2 * PI.toFloat() + phase))
        lineTo(size.width, size.height)
        close()
    }
    when (drawType) {
        is DrawType.DrawColor -> drawPath(path, drawType.color)
    }
}
