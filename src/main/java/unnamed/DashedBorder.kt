/*
 * Draws a dashed outline around a composable's bounds through drawBehind, so the dashes sit under
 * the content.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Dashed rounded-rectangle outline drawn behind the content, with dashes and gaps of 4 × width.
 */
fun Modifier.dashedBorder(color: Color, width: Dp, cornerRadius: Dp = 0.dp): Modifier = drawBehind {
    val stroke = width.toPx()
    // Dash and gap are equal. Example: width 1.dp at density 2 gives a 2 px stroke with 8 px
    // dashes and 8 px gaps.
    val dash = stroke * 4
    // The stroke is centred on the bounds edge, so half of its width falls outside the layout
    // area.
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(cornerRadius.toPx()),
        style = Stroke(width = stroke, pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash)))
    )
}
