/*
 * Plays a star feedback sequence: fade in, blink, fire the encourage callback with current and
 * avatar positions, shake, then fade out, keeping the star forced visible throughout.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.delay

private suspend fun friendFeedStarAnimation(
    starAlpha: Animatable<Float, AnimationVector1D>,
    onEncourageClick: (Offset, Offset) -> Unit,
    forceShowStar: MutableState<Boolean>,
    currentPos: MutableState<Offset>,
    avatarPos: MutableState<Offset>,
    starShakeTrigger: MutableState<Boolean>,
) {
    forceShowStar.value = true
    starAlpha.animateTo(1f, tween(300))

    // Five 100 ms steps alternate alpha (i = 0, 2, 4 dim to 0.2; i = 1, 3 full), ending dim, so
    // the snap below restores full opacity.
    repeat(5) { i ->
        starAlpha.snapTo(if (i % 2 == 0) 0.2f else 1f)
        delay(100)
    }
    starAlpha.snapTo(1f)

    onEncourageClick(currentPos.value, avatarPos.value)

    // 等待动画落地 + 0.5秒震动
    delay(1200)
    starShakeTrigger.value = true
    delay(500)
    starShakeTrigger.value = false

    starAlpha.animateTo(0f, tween(300))
    forceShowStar.value = false
}
