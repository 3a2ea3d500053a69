/*
 * Builds a shadowed, rounded card whose content sits in a column outlined by a dashed rounded
 * border, inset by the padding. The outer Box supplies the shadow and fill. The Column draws the
 * dashed outline behind its content through dashedBorder. An optional strip in the background
 * colour covers the middle of the top or bottom dashed line.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DashedBorderBox(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    borderColor: Color = Color.Gray,
    cornerRadius: Dp = 28.dp,
    borderWidth: Dp = 2.dp,
    padding: Dp = 10.dp,
    elevation: Dp = 4.dp,
    position: OverlayPosition = OverlayPosition.None,
    overlayWidthFraction: Float = 0.78f,
    overlayHeight: Dp = 20.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Shadow and background share one RoundedCornerShape so the shadow follows the filled outline.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = elevation,
                shape = RoundedCornerShape(cornerRadius),
                ambientColor = Color.Black.copy(alpha = 0.2f),
                spotColor = Color.Black.copy(alpha = 0.2f)
            )
            .background(backgroundColor, RoundedCornerShape(cornerRadius)),
        contentAlignment = Alignment.TopStart
    ) {
        // The border radius is the outer radius minus the padding, so the dashed outline runs
        // parallel to the card edge; with the defaults, 28dp minus 10dp gives 18dp.
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxWidth()
                .dashedBorder(
                    borderColor,
                    borderWidth,
                    cornerRadius = Dp(cornerRadius.value - padding.value)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content()
        }

        // Overlays come after the Column, so they draw over its border and content.
        when (position) {
            // With the defaults, the 20dp strip spans the 10dp padding band and the dash line just
            // inside it across the middle 78% of the width, leaving only the corner dashes
            // visible.
            OverlayPosition.Top -> {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth(overlayWidthFraction)
                        .height(overlayHeight)
                        .background(backgroundColor)
                )
            }

            OverlayPosition.Bottom -> {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(overlayWidthFraction)
                        .height(overlayHeight)
                        .background(backgroundColor)
                )
            }

            OverlayPosition.None -> {}
        }
    }
}

/**
 * Dashed rounded outline drawn inside the bounds, behind the content.
 */
private fun Modifier.dashedBorder(color: Color, width: Dp, cornerRadius: Dp): Modifier = drawBehind {
    val stroke = width.toPx()
    // Offsetting by half the stroke and shrinking by a full stroke keeps the centred stroke inside
    // the bounds; the dashes run four stroke widths on and three off, so 2dp gives 8dp dashes and
    // 6dp gaps.
    drawRoundRect(
        color = color,
        topLeft = Offset(stroke / 2, stroke / 2),
        size = Size(size.width - stroke, size.height - stroke),
        cornerRadius = CornerRadius(cornerRadius.toPx()),
        style = Stroke(width = stroke, pathEffect = PathEffect.dashPathEffect(floatArrayOf(stroke * 4, stroke * 3)))
    )
}
