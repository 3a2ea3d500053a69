package emmo.golite.app.extensions

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Applies a "shake" animation to the composable based on the provided [trigger].
 *
 * @param trigger When true, starts the shake animation; it is checked again each time its value changes.
 * @param onAnimationEnd Optional callback that is invoked when the animation finishes.
 * @param duration The total duration of the shake animation in milliseconds.
 * @return The modifier with the shake effect applied.
 */
fun Modifier.shake(
    trigger: Boolean,
    onAnimationEnd: (() -> Unit)? = null,
    duration: Int = 500,
) = composed {
    val scope = rememberCoroutineScope()
    val offsetX = remember { Animatable(0f) }

    LaunchedEffect(trigger) {
        if (trigger) {
            // Launched in the remembered scope, so a trigger change cancelling the effect does not
            // stop a running shake. A new shake cancels the previous animateTo, and that run's
            // callback is skipped.
            scope.launch {
                // Restarts from rest so a shake begun mid-swing still follows the full keyframe
                // path.
                offsetX.snapTo(0f)
                offsetX.animateTo(
                    targetValue = 0f,
                    animationSpec = keyframes {
                        durationMillis = duration
                        -20f at 50
                        20f at 100
                        -15f at 150
                        15f at 200
                        -10f at 250
                        10f at 300
                        -5f at 350
                        5f at 400
                        0f at durationMillis
                    },
                )
                // Reached only when animateTo completes; a cancelled run throws before this line.
                onAnimationEnd?.invoke()
            }
        }
    }

    this.then(
        Modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            layout(placeable.width, placeable.height) {
                // The offset is read in the placement block, so each frame re-places without
                // recomposing. The measured size is unchanged, so siblings do not move.
                // placeRelative mirrors x in right-to-left layouts.
                placeable.placeRelative(offsetX.value.roundToInt(), 0)
            }
        },
    )
}

fun Modifier.slideInThenOut(
    enterDuration: Int = 500,
    stayDuration: Int = 2000,
    exitDuration: Int = 500,
    verticalOffset: Dp = 100.dp,
) = composed {
    // Kept in remember so the phase doesn't reset on recomposition
    val animationPhase = remember { mutableIntStateOf(0) }

    // Control animation phases
    LaunchedEffect(Unit) {
        animationPhase.value = 1 // Start enter phase
        kotlinx.coroutines.delay(enterDuration.toLong())
        animationPhase.value = 2 // Start stay phase
        kotlinx.coroutines.delay(stayDuration.toLong())
        // Phase 3 is final: the element stays composed at alpha 0, shifted up by verticalOffset.
        animationPhase.value = 3 // Start exit phase
    }

    val targetValue =
        when (animationPhase.value) {
            0 -> 0f // Initial state
            1 -> 1f // Enter animation
            2 -> 1f // Stay at position
            // Example with 100.dp: slideProgress 1.5 gives alpha 0.5 and offset -50dp.
            3 -> 2f // Exit animation (continuing the value for smoother transition)
            else -> 0f
        }

    val animationTweenSpec =
        when (animationPhase.value) {
            1 -> tween<Float>(durationMillis = enterDuration)
            // Phase 2 keeps target 1f, so its snap causes no visible jump.
            3 -> tween<Float>(durationMillis = exitDuration)
            else -> snap<Float>()
        }

    val slideProgress by animateFloatAsState(
        targetValue = targetValue,
        animationSpec = animationTweenSpec,
        label = "slideProgress",
    )

    // Calculate alpha: entering (0->1), staying (1), exiting (1->0)
    val animatedAlpha =
        if (slideProgress <= 1f) {
            slideProgress // 0->1 during enter
        } else {
            2f - slideProgress // 1->0 during exit (2f-1f = 1f at start, 2f-2f = 0f at end)
        }.coerceIn(0f, 1f)

    // Apply transformations
    this
        .alpha(animatedAlpha)
        .offset {
            // Calculate vertical offset: entering (from bottom), staying (center), exiting (to top)
            val verticalOffsetPx =
                if (slideProgress <= 1f) {
                    (1f - slideProgress) * verticalOffset.toPx() // slides up during enter
                } else {
                    -(slideProgress - 1f) * verticalOffset.toPx() // slides up more during exit
                }
            // toInt truncates toward zero, dropping fractional pixels.
            IntOffset(0, verticalOffsetPx.toInt())
        }
}
