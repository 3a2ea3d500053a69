/*
 * Shows a full-screen loading overlay: a dimmed backdrop with a pulsing ring indicator and a
 * loading label in the center, plus a shimmering "powered by" caption near the bottom.
 * BallScaleMultipleIndicator drives its rings from a single infinite transition. Each ring's
 * progress is read as a State value during composition, so the Canvas redraws on every animation
 * frame.
 */
package emmo.golite.app.view

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.expand.glClick
import emmo.golite.app.ui.theme.fontRoundedHeavy

@Composable
fun AILoadingOverlay() {
    // Fills the whole screen with black at 90% opacity, and attaches glClick with an empty
    // handler, so the overlay is drawn above whatever sits beneath it.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.9f))
            .glClick { }

    )
    {
        // The indicator and its label are centered as one group, with the label 12 dp below the 80
        // dp indicator.
        Column(Modifier.align(Alignment.Center), Arrangement.Top, Alignment.CenterHorizontally)
        {
            BallScaleMultipleIndicator(
                Modifier.size(80.dp),
                color = Color(0xFFAD9FFF),
            )

            Spacer(Modifier.size(12.dp))
            Text(stringResource(R.string.ai_analyzing_loading),
                color = Color(0xFFAD9FFF),
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }

        // The caption is a separate child of the Box, pinned 80 dp above the bottom edge,
        // independent of the centered column.
        val ai_powered_by = stringResource(R.string.ai_powered_by)
        // The clip comes before shimmer, so the shimmer stays inside the rounded pill, and the
        // inner horizontal padding widens the pill around the text.
        Text(ai_powered_by,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 80.dp)
                .clip(RoundedCornerShape(50))
                .shimmer(Color.Black.copy(alpha = 0.3f), durationMs = 2000, lightWidthRatio = 0.05f, angle = 25f)
                .padding(horizontal = 5.dp),
            color = Color(0xFFC0C0C0).copy(alpha = 0.7f),
            fontSize = 18.sp, fontWeight = FontWeight.Normal,
            fontFamily = fontRoundedHeavy
        )


    }

}


/**
 * Draws count concentric circles that each grow from the center while fading out, staggered in
 * time.
 */
@Composable
fun BallScaleMultipleIndicator(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFAD9FFF),
    count: Int = 3,
) {
    // All rings share this one transition. Ring index waits index×500 ms before its 1500 ms linear
    // sweep from 0 to 1, so with count = 3 the rings start 0, 500 and 1000 ms apart.
    val infiniteTransition = rememberInfiniteTransition(label = "ballScaleMultiple")

    // 创建多个错开延迟的动画
    val animations = (0 until count).map { index ->
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1500, delayMillis = index * 500, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "ball_$index"
        ).value
    }

    Canvas(modifier = modifier) {
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        // Uses the shorter side, so the largest circle always fits inside a non-square canvas.
        val maxRadius = size.minDimension / 2f

        animations.forEach { progress ->
            val radius = maxRadius * progress
            // Opacity falls as the ring grows. On an 80 dp canvas at progress 0.5, the radius is
            // 20 dp and the alpha is 0.35, and a ring at full size is invisible.
            val alpha = (1f - progress) * 0.7f // 渐变透明

            drawCircle(
                color = color.copy(alpha = alpha),
                radius = radius,
                center = Offset(centerX, centerY),
            )
        }
    }
}
