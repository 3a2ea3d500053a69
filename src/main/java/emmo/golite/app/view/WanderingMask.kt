/*
 * Draws an animated spotlight over vertical stripes: a gray striped layer is covered by a
 * rainbow-striped copy that is clipped to a circle orbiting the box center. LineMaskDemo turns an
 * animated angle into a circle center, passes it and a radius to CircleShapeAt, and clips the
 * second LineBackground with that shape. Both layers fill the same box with the default spacing,
 * so the colored stripes sit exactly over the gray ones inside the circle.
 */
package emmo.golite.app.view

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * The size passed to createOutline is ignored, so center and radius must already be in the clipped
 * layout's own pixel coordinates.
 */
fun CircleShapeAt(center: Offset, radius: Float) = object : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ) = Outline.Generic(
        Path().apply {
            reset()
            fillType = PathFillType.EvenOdd
            addOval(
                Rect(
                    left = center.x - radius,
                    center.y - radius,
                    center.x + radius,
                    center.y + radius
                )
            )
        }
    )

}

@Composable
fun LineBackground(
    colorList: List<Color>,
    modifier: Modifier = Modifier,
    spacing: Dp = 30.dp,
    strokeWidth: Dp = 1.2.dp
) {
    Canvas(modifier = modifier) {
        val spacingPx = spacing.toPx()
        val strokeWidthPx = strokeWidth.toPx()

        // 画竖线
        val numVerticalLines = (size.width / spacingPx).toInt()
        // The range is inclusive, so one line is drawn past the floor count; with a 100px width
        // and 30px spacing, i runs 0..3. The half-stroke shift keeps the first line fully inside
        // the left edge, and colors repeat through i % colorList.size.
        for (i in 0..numVerticalLines) {
            val x = i * spacingPx + strokeWidthPx / 2
            drawLine(
                color = colorList[i % colorList.size],
                start = Offset(x, 0f),
                end = Offset(x, size.height),
                strokeWidth = strokeWidthPx
            )
        }
    }
}

@Composable
fun LineMaskDemo() {

    // The angle goes from 90 to 450, one full turn every 8000 ms at constant speed; 450 matches 90
    // modulo 360, so the restart causes no jump.
    val angleAnim = rememberInfiniteTransition(label = "").animateFloat(
        initialValue = 90f,
        targetValue = 450f,
        animationSpec = infiniteRepeatable(
            animation = tween(8000, easing = LinearEasing)
        ), label = ""
    )
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val width = constraints.maxWidth
        val height = constraints.maxHeight


        // The center moves on an ellipse with semi-axes of 0.3 times the width and height; y grows
        // downward, so the start angle of 90 puts it below center. For 1000x2000 px it starts at
        // (500, 1600).
        val offset = Offset(
            x = width / 2f + width * 0.3f * cos(Math.toRadians(angleAnim.value.toDouble())).toFloat(),
            y = height / 2f + height * 0.3f * sin(Math.toRadians(angleAnim.value.toDouble())).toFloat(),
        )


        // The radius is a quarter of the smaller pixel side, 250 for 1000x2000.
        val radius = minOf(width, height) * 0.25f
        LineBackground(
            listOf(
                Color(0xffF1F1F1),


                ),
            modifier = Modifier.fillMaxSize()
        )
        // It is drawn after the gray layer, so it covers that layer inside the circle only.
        LineBackground(
            listOf(
                Color(0xffFFE0D6),
                Color(0xffFFE6B7),
                Color(0xffFFFFB7),
                Color(0xffD9FFD4),
                Color(0xffD2EBFF),
                Color(0xffE6D2FF),
                Color(0xffFFD2E9),


                ),
            modifier = Modifier.fillMaxSize().clip(CircleShapeAt(offset, radius))
        )
    }

}
