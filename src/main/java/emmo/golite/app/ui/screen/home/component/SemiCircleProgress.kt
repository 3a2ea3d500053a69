/*
 * Draws animated arc-shaped progress gauges on a Compose Canvas: a circular half-ring and an
 * elliptical variant, each with a round thumb marking the current value. Both clamp the incoming
 * fraction to 0..1, animate toward it with a tween and convert dp sizes to pixels during
 * composition. Their draw blocks then fit the arc inside a margin wide enough for thumb and
 * stroke, paint the full background track, overlay a progress arc whose sweep is proportional to
 * the animated value, and place the thumb at its end with cosine and sine. Angles follow the
 * Canvas convention where 0 degrees points right and angles grow clockwise because y grows
 * downward, so 180 is the left end and 270 the top. A preview wires mutable state to buttons to
 * drive the half-ring beside a fixed elliptical arc.
 */
package emmo.golite.app.ui.screen.home.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Renders a half-circle track from the left end over the top to the right end, sized to fit the
 * canvas, with a progress arc and thumb on top; progress outside 0..1 is clamped, not rejected.
 */
@Composable
fun SemiCircleProgress(
    progress: Float, // 0f..1f
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(120.dp),
    backgroundColor: Color = Color(0xFFE0E0E0),
    progressColor: Color = Color(0xFF4CAF50),
    strokeWidth: Dp = 12.dp,
    thumbRadius: Dp = 10.dp,
    innerDotRadius: Dp = 6.dp,
    animationDuration: Int = 700
) {
    // Each new target restarts the tween from the current animated value, so rapid updates glide
    // rather than jump, and the draw block reads this state on every frame.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = animationDuration, easing = FastOutSlowInEasing)
    )

    // Dp inputs become pixels here because Stroke widths and circle radii in the draw block take
    // pixel values.
    val density = LocalDensity.current
    val strokePx = with(density) { strokeWidth.toPx() }
    val thumbPx = with(density) { thumbRadius.toPx() }
    val innerPx = with(density) { innerDotRadius.toPx() }

    Canvas(modifier = modifier) {
        // padding so stroke + thumb not clipped
        val pad = max(thumbPx, strokePx / 2f) + 2f
        // Example at density 1 with default sizes on a 300x120 px canvas: pad = max(10, 6) + 2 =
        // 12, available width 276, available height 96 doubled to 192, so radius = min(276, 192) /
        // 2 = 96; height wins because a half-circle needs only its radius in height.
        val availableWidth = size.width - pad * 2f
        // radius is limited by half the available width or by the available height
        val radius = min(availableWidth, (size.height - pad * 2f) * 2f) / 2f

        val centerX = size.width / 2f
        // The center sits one radius below the top margin, so the arc's peak lies at pad and its
        // flat ends at centerY; in the example centerY = 108, leaving 12 px below.
        val centerY = pad + radius

        val topLeft = Offset(centerX - radius, centerY - radius)
        val arcSize = Size(radius * 2f, radius * 2f)

        // Background arc (semi-circle, half of 360 = 180 deg)
        drawArc(
            color = backgroundColor,
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = topLeft,
            size = arcSize,
            style = Stroke(width = strokePx, cap = StrokeCap.Round)
        )

        // Progress arc
        val sweep = animatedProgress * 180f
        if (sweep > 0f) {
            drawArc(
                color = progressColor,
                startAngle = 180f,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(width = strokePx, cap = StrokeCap.Round)
            )
        }

        // Thumb ball at the end of progress (angle = 180 + progress*180)
        if (animatedProgress > 0.0001f) {
            // At progress 0.5 the angle is 270, giving cos 0 and sin -1, so the thumb sits at
            // (centerX, centerY - radius), the peak; at 1.0 the angle is 360 and it sits at the
            // right end. The threshold above hides the thumb at near-zero progress.
            val angleDeg = animatedProgress * 180.0 + 180.0
            val rad = Math.toRadians(angleDeg)
            val thumbX = centerX + radius * cos(rad)
            val thumbY = centerY + radius * sin(rad)

            // Draw thumb (ball-like = circle with solid color)
            drawCircle(
                color = progressColor,
                radius = thumbPx,
                center = Offset(thumbX.toFloat(), thumbY.toFloat()),
                style = Fill
            )

            // Inner white dot
            drawCircle(
                color = Color.White,
                radius = innerPx,
                center = Offset(thumbX.toFloat(), thumbY.toFloat()),
                style = Fill
            )
        }
    }
}


/**
 * FlattenArcProgress
 *
 * - 0..1 progress, animated.
 * - Draws the arc on an ellipse whose vertical radius is scaled by verticalScale.
 */
@Composable
fun FlattenArcProgress(
    progress: Float,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(200.dp),
    backgroundColor: Color = Color.LightGray,
    progressColor: Color = Color.Green,
    strokeWidth: Dp = 12.dp,
    thumbRadius: Dp = 10.dp,
    innerDotRadius: Dp = 6.dp,
    startAngle: Float = 180f,   // arc starts at left
    sweepAngle: Float = 180f,   // arc spans 180 deg
    verticalScale: Float = 1f, // <1 flattens the vertical diameter
    animationDuration: Int = 700
) {
    // Same clamped, eased animation as the half-circle, with the duration passed positionally.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(animationDuration, easing = FastOutSlowInEasing)
    )

    val density = LocalDensity.current
    val strokePx = with(density) { strokeWidth.toPx() }
    val thumbPx = with(density) { thumbRadius.toPx() }
    val innerPx = with(density) { innerDotRadius.toPx() }

    Canvas(modifier = modifier) {
        // Same margin formula as the half-circle, keeping stroke and thumb inside the canvas at
        // the ends.
        val pad = max(thumbPx, strokePx / 2f) + 2f

        // horizontal and vertical radii for ellipse
        val rx = (size.width - pad * 2f) / 2f
        // ry is the whole available height times verticalScale, not half of it, so at scale 1 only
        // the ellipse's upper half lies in the canvas. Example for a 300x140 px canvas with
        // default sizes: pad 12, rx = 138, ry = 116.
        val ry = (size.height - pad * 2f) * verticalScale

        val centerX = size.width / 2f
        val topY = pad
        // In the example centerY = 12 + 116 = 128 = height - pad, so the ellipse's horizontal
        // diameter rests on the bottom margin; a verticalScale below 1 raises it and flattens the
        // arc.
        val centerY = topY + ry

        // The bounding box starts at the top margin and is 2 * ry tall, so its top edge meets the
        // arc's highest point.
        val topLeft = Offset(centerX - rx, topY)
        val arcSize = Size(rx * 2f, ry * 2f)

        // background
        drawArc(
            color = backgroundColor,
            startAngle = startAngle,
            sweepAngle = sweepAngle,
            useCenter = false,
            topLeft = topLeft,
            size = arcSize,
            style = Stroke(strokePx, cap = StrokeCap.Round)
        )

        // progress
        val sweep = sweepAngle * animatedProgress
        // The sweep scales the configured span: a 180 degree span at 0.7 sweeps 126 degrees, from
        // 180 to 306.
        if (sweep > 0f) {
            drawArc(
                color = progressColor,
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(strokePx, cap = StrokeCap.Round)
            )
        }

        // thumb coordinates
        val angleDeg = startAngle + sweep
        // The thumb has no zero-progress guard here, so at 0 it sits at startAngle; its position
        // is the parametric point (rx cos, ry sin) around the ellipse center.
        val rad = Math.toRadians(angleDeg.toDouble())
        val thumbX = centerX + rx * cos(rad)
        val thumbY = centerY + ry * sin(rad)

        // thumb shapes
        drawCircle(
            color = progressColor,
            radius = thumbPx,
            center = Offset(thumbX.toFloat(), thumbY.toFloat()),
            style = Fill
        )
        // Drawn after the outer circle so the white dot stays on top.
        drawCircle(
            color = Color.White,
            radius = innerPx,
            center = Offset(thumbX.toFloat(), thumbY.toFloat()),
            style = Fill
        )
    }
}

@Preview
@Composable
private fun SemiCircleProgressPreview() {
    // remember keeps the value across recompositions; the buttons change it, which retargets
    // SemiCircleProgress's animation.
    var value by remember { mutableStateOf(0.25f) }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        SemiCircleProgress(
            progress = value,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp),
            strokeWidth = 14.dp,
            thumbRadius = 12.dp,
            innerDotRadius = 7.dp
        )

        Spacer(Modifier.height(12.dp))
        // The progress is a constant, so this arc shows 0.7 and never retargets.
        FlattenArcProgress(
            progress = .7f,
            modifier = Modifier
                .width(300.dp)
                .height(140.dp),
            verticalScale = 1.0f
        )
        Row {
            // Each press moves by 0.1 and is clamped at 0 or 1, so repeated presses stop at the
            // ends.
            Button(onClick = { value = (value - 0.1f).coerceAtLeast(0f) }) { Text("-10%") }
            Spacer(Modifier.width(8.dp))
            Button(onClick = { value = (value + 0.1f).coerceAtMost(1f) }) { Text("+10%") }
        }
    }
}
