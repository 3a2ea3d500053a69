/*
 * Compose modifiers that draw an element's content and then sweep a light band across it on an
 * endlessly restarting animation. Each call runs inside composed, so every element keeps its own
 * infinite transition whose progress climbs from 0 to 1 per cycle. The draw lambda reads that
 * progress on each frame to place a horizontal gradient band, which is clipped to the element and
 * optionally rotated about its own centre. The two modifiers differ only in the band's colours.
 */
package emmo.golite.app.view

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform

// 闪光带两侧额外绘制的边距，以防旋转导致边缘露出
private const val slantMargin = 100f

/**
 * 斜着扫过的闪光效果
 * @param lightColor 闪光颜色
 * @param durationMs 动画时长（毫秒）
 * @param lightWidthRatio 闪光带宽度比例（0-1）
 * @param angle 闪光带角度（度数），0度为垂直，90度为水平
 */
fun Modifier.shimmer(
    lightColor: Color = Color.White.copy(alpha = 0.4f),
    durationMs: Int = 2000,
    lightWidthRatio: Float = 0.2f,
    angle: Float = 0f
): Modifier = composed {
    // Being remembered inside composed, this transition belongs to one element and is not shared
    // between elements.
    val infiniteTransition = rememberInfiniteTransition(label = "shimmer")
    
    // Restart jumps back to 0 after each cycle, so the band always moves left to right, easing in
    // and out within each pass.
    val progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = durationMs,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerProgress"
    )
    
    // Geometry comes from size at draw time. Example: width 100, height 40, ratio 0.2, angle 0
    // gives a band 60 wide, travel 160, and a start of -60 at progress 0 (just left of the
    // content) and 100 at progress 1 (just past the right edge). With any non-zero angle, the
    // extra 40 widens that range to -80 through 120.
    drawWithContent {
        // Drawing the content first keeps the band on top of it.
        drawContent()
        
        // 闪光带宽度
        val lightBandWidth = size.width * lightWidthRatio * 3
        // 有角度时额外移动一个内容高度，保证斜向的闪光带能完全移出
        val angleOffset = if (angle != 0f) size.height else 0f
        
        // 移动范围，确保能从完全不可见到完全不可见
        val totalTravelDistance = size.width + lightBandWidth + angleOffset
        
        // 闪光带起始位置，从内容左侧之外开始
        val offsetStart = progress * totalTravelDistance - lightBandWidth - angleOffset / 2
        
        // 创建水平渐变
        val brush = Brush.horizontalGradient(
            colors = listOf(Color.Transparent, lightColor, lightColor, Color.Transparent),
            startX = offsetStart,
            endX = offsetStart + lightBandWidth
        )
        
        // 裁剪到内容区域，超出的部分不绘制
        clipRect {
            // The rectangle reaches one height above and below the content and slantMargin to each
            // side, so the band still covers the clip area once it is rotated.
            withTransform({
                // 应用闪光带旋转 - 确保旋转轴在闪光带中心
                rotate(
                    degrees = angle,
                    pivot = Offset(offsetStart + lightBandWidth / 2, size.height / 2)
                )
            }) {
                // 增加一些额外的宽度和高度，以防旋转导致边缘露出
                drawRect(
                    brush = brush,
                    topLeft = Offset(offsetStart - slantMargin, -size.height),
                    size = Size(lightBandWidth + slantMargin * 2, size.height * 3)
                )
            }
        }
    }
}

/**
 * 带渐变色的斜着扫过的闪光效果
 * @param colors 渐变色列表
 * @param durationMs 动画时长（毫秒）
 * @param lightWidthRatio 闪光带宽度比例（0-1）
 * @param angle 闪光带角度（度数），0度为垂直，90度为水平
 */
fun Modifier.shimmerWithGradient(
    colors: List<Color>,
    durationMs: Int = 2000,
    lightWidthRatio: Float = 0.2f, 
    angle: Float = 0f
): Modifier = composed {
    // This is the same per-element transition as in shimmer, under its own label.
    val infiniteTransition = rememberInfiniteTransition(label = "shimmerGradient")
    
    val progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = durationMs,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerProgress"
    )
    
    // The band geometry here matches shimmer exactly; only the brush colours differ.
    drawWithContent {
        // Drawing the content first keeps the gradient band over it.
        drawContent()
        
        // 闪光带宽度
        val lightBandWidth = size.width * lightWidthRatio * 3
        // 有角度时额外移动一个内容高度，保证斜向的闪光带能完全移出
        val angleOffset = if (angle != 0f) size.height else 0f
        
        // 移动范围，确保能从完全不可见到完全不可见
        val totalTravelDistance = size.width + lightBandWidth + angleOffset
        
        // 闪光带起始位置，从内容左侧之外开始
        val offsetStart = progress * totalTravelDistance - lightBandWidth - angleOffset / 2
        
        // 使用水平渐变
        val brush = Brush.horizontalGradient(
            colors = colors,
            startX = offsetStart,
            endX = offsetStart + lightBandWidth
        )
        
        // 裁剪到内容区域，超出的部分不绘制
        clipRect {
            // The gradient spans only startX to endX. Under the default clamp tile mode, the first
            // and last entries of colors fill the rest of the rectangle, so a list that does not
            // end in transparent tints the area beside the band.
            withTransform({
                // 应用闪光带旋转 - 确保旋转轴在闪光带中心
                rotate(
                    degrees = angle,
                    pivot = Offset(offsetStart + lightBandWidth / 2, size.height / 2)
                )
            }) {
                // 增加一些额外的宽度和高度，以防旋转导致边缘露出
                drawRect(
                    brush = brush,
                    topLeft = Offset(offsetStart - slantMargin, -size.height),
                    size = Size(lightBandWidth + slantMargin * 2, size.height * 3)
                )
            }
        }
    }
}
