/*
 * Draws a modal bottom sheet over a dimming scrim. The sheet slides up from below the screen and
 * back down again. One Animatable holds the sheet's vertical offset in pixels: screen height means
 * hidden and 0 means fully shown. The show flag starts the opening and closing slides through a
 * LaunchedEffect. Scrim taps, back presses and drags report back to the caller only through
 * onDismiss. prevShow records the last state that the effect or a close path acted on. The sheet
 * stays composed while any of it is still on screen.
 */
package emmo.golite.base.view

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * No close path changes show itself; each only calls onDismiss, so show is left to the caller.
 */
@Composable
fun CustomBottomSheet(
    show: Boolean,
    onDismiss: () -> Unit,
    dragClose: Boolean = true,
    sheetContent: @Composable ColumnScope.() -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp.dp
    // This value is the hidden offset and also the divisor of the scrim ratio; for example 800dp
    // at density 2.75 gives 2200px.
    val screenHeightPx = with(density) { screenHeightDp.toPx() }
    val scope = rememberCoroutineScope()

    // Starting at screenHeightPx places the sheet fully below the screen on the first frame.
    // Because remember has no key, a later change of screen height does not reset this value.
    val contentOffsetY = remember { Animatable(screenHeightPx) }

    var prevShow by remember { mutableStateOf(false) }

    // Only real transitions animate: false to true slides up to 0 and true to false slides down to
    // screen height, each over 400 ms. A rerun with no transition does nothing.
    LaunchedEffect(show) {
        if (!prevShow && show) {
            contentOffsetY.animateTo(0f, animationSpec = tween(400))
        } else if (prevShow && !show) {
            contentOffsetY.animateTo(screenHeightPx, animationSpec = tween(400))
        }
        prevShow = show
    }

    // The scrim darkens in step with the visible part of the sheet: at offset 0 alpha is 0.3, at
    // half the screen height it is 0.15, and at screenHeightPx it is 0.
    val scrimAlpha by derivedStateOf {
        val visibleRatio = 1f - (contentOffsetY.value / screenHeightPx).coerceIn(0f, 1f)
        visibleRatio * 0.3f
    }

    // Composition continues while the offset is below screenHeightPx, so the closing slide stays
    // visible after show has become false.
    if (show || contentOffsetY.value < screenHeightPx) {
        // Back is handled only while show is true. It calls onDismiss at once without animating
        // and leaves the slide-out to the LaunchedEffect once show changes.
        BackHandler(enabled = show) {
            scope.launch {
                onDismiss()
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(color = Color.Black.copy(alpha = scrimAlpha))
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // The scrim tap hides the keyboard and clears prevShow, so the later
                        // change of show starts no second close animation. It then slides the
                        // sheet out and only afterwards calls onDismiss.
                        scope.launch {
                            keyboardController?.hide()
                            prevShow = false
                            contentOffsetY.animateTo(screenHeightPx, animationSpec = tween(400))
                            onDismiss()
                        }
                    }
            )

            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .offset {
                        // Reading the value inside the offset lambda moves the sheet during
                        // layout.
                        IntOffset(x = 0, y = contentOffsetY.value.roundToInt())
                    }
                    .pointerInput(Unit) {
                        // The detector is keyed on Unit, so a later change to dragClose does not
                        // restart it.
                        if (dragClose) {
                            detectDragGestures(
                                onDragEnd = {
                                    scope.launch {
                                        // A release past 10% of the screen height closes the
                                        // sheet; any other release springs it back to 0. With
                                        // 2200px the threshold is 220px, so a 300px drag closes
                                        // and a 150px drag springs back.
                                        if (contentOffsetY.value > screenHeightPx * 0.1f) {
                                            prevShow = false
                                            contentOffsetY.animateTo(
                                                targetValue = screenHeightPx,
                                                animationSpec = tween(400)
                                            )
                                            onDismiss()
                                        } else {
                                            contentOffsetY.animateTo(
                                                targetValue = 0f,
                                                animationSpec = tween(400)
                                            )
                                        }
                                    }
                                },
                                onDrag = { change, dragAmount ->
                                    change.consume()
                                    val newOffset =
                                        (contentOffsetY.value + dragAmount.y).coerceIn(
                                            0f,
                                            screenHeightPx
                                        )
                                    scope.launch { contentOffsetY.snapTo(newOffset) }
                                })
                        }
                    },
                shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
                color = Color.Transparent,
                tonalElevation = 4.dp
            ) {
                // The content column is at least 100dp tall and runs sheetContent with itself as
                // the ColumnScope receiver.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 100.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    sheetContent.invoke(this)
                }
            }
        }
    }
}
