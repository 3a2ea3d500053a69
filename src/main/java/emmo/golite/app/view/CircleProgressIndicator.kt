/*
 * Draws a circular progress ring in Compose: a full background circle, plus a foreground arc whose
 * sweep is proportional to progress. Both use the same round-capped stroke. The radius is inset by
 * the stroke width so the stroke fits inside the canvas. The arc starts at the top and runs
 * clockwise. An example composable shows a 120 dp ring at 75 percent.
 */
package emmo.golite.app.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun RoundedCircularProgressIndicator(
    progress: Float, // 0.0f ~ 1.0f
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.LightGray,
    color: Color = Color(0xFFF78B01),
    strokeWidth: Dp = 8.dp
) {
    Canvas(modifier = modifier) {
        val stroke = Stroke(
            width = strokeWidth.toPx(),
            cap = StrokeCap.Round
        )
        
        // Subtracting the whole stroke width keeps half the stroke inside each edge, e.g. a 120 px
        // canvas with a 12 px stroke gives radius 54, so the outer edge sits at 60.
        val radius = (size.minDimension - strokeWidth.toPx()) / 2f
        val center = Offset(size.width / 2f, size.height / 2f)
        
        // 背景圆环
        drawCircle(
            color = backgroundColor,
            radius = radius,
            center = center,
            style = stroke
        )
        
        // 进度弧形
        val sweepAngle = 360f * progress
        // The arc is skipped when progress is 0 or negative; values above 1 are not clamped, so
        // the sweep can exceed 360 degrees.
        if (sweepAngle > 0) {
            // A start of -90 degrees is twelve o'clock; progress 0.75 sweeps 270 degrees and ends
            // at nine o'clock, inside a square of side 2 * radius centred on the canvas.
            drawArc(
                color = color,
                startAngle = -90f,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2, radius * 2),
                style = stroke
            )
        }
    }
}

// 使用示例
@Composable
fun Example() {
    RoundedCircularProgressIndicator(
        progress = 0.75f,
        modifier = Modifier.size(120.dp),
        backgroundColor = Color.Gray.copy(alpha = 0.3f),
        color = Color(0xFFF78B01),
        strokeWidth = 12.dp
    )
}
