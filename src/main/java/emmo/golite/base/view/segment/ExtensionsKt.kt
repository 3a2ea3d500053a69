/*
 * Provides two Modifier extensions for the segmented control. One is a click handler that shows no
 * press indication. The other places the indicator, animating its width and left offset toward an
 * IndicatorPosition. Both use composed, so the state they remember or animate is kept separately
 * for each call site in the composition.
 */
package emmo.golite.base.view.segment

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

internal fun Modifier.noRippleClickable(onClick: () -> Unit) = composed {
    // The interaction source is remembered so it survives recomposition, and indication null
    // suppresses the visual press feedback.
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
    ) {
        onClick()
    }
}

/**
 * A new indicatorPosition restarts both tweens from their current values, with a shared duration
 * and easing so that width and offset move together.
 */
internal fun Modifier.indicatorOffset(
    indicatorPosition: IndicatorPosition,
    animationDurationMillis: Int,
    easing: Easing
) =
    composed {
        val width by animateDpAsState(
            targetValue = indicatorPosition.width,
            animationSpec = tween(
                durationMillis = animationDurationMillis,
                easing = easing
            )
        )
        val leftAnimation by animateDpAsState(
            targetValue = indicatorPosition.left,
            animationSpec = tween(
                durationMillis = animationDurationMillis,
                easing = easing
            )
        )
        // Fills the parent width, then aligns the content to the bottom-start, so the offset is
        // measured from the left edge and the box sits at the bottom.
        fillMaxWidth()
            .wrapContentSize(Alignment.BottomStart)
            .offset(x = leftAnimation)
            .width(width)
    }
