/*
 * Shows content centered over a dimmed full-screen backdrop, with a 300 ms scale and fade
 * animation in and out. Two Animatables hold the scale and alpha, and isShowingChanged records the
 * last handled show value, so animations run only when that value flips. The dialog stays composed
 * while show is true or alpha is still above zero, which lets the fade-out finish after show turns
 * false. Tapping the backdrop or pressing back calls onDismiss, and the caller is expected to turn
 * show off in response.
 */
package emmo.golite.base.view

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import kotlinx.coroutines.launch

@Composable
fun CustomCenterDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    canDismiss: Boolean = true,
    content: @Composable BoxScope.() -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()

    // 跟踪当前值，区分是显示还是即将隐藏
    val isShowingChanged = remember { mutableStateOf(false) }

    // Both values start at their hidden state, scale 0.8 and alpha 0, so the first show grows and
    // fades in from them.
    val scale = remember { Animatable(0.8f) }
    val alpha = remember { Animatable(0f) }

    // This reruns only when show changes, and the flag check skips any rerun whose value matches
    // the last one handled.
    LaunchedEffect(show) {
        if (!isShowingChanged.value && show) {
            // 显示动画
            launch { scale.animateTo(1f, tween(300)) }
            launch { alpha.animateTo(1f, tween(300)) }
        } else if (isShowingChanged.value && !show) {
            // 隐藏动画
            launch { scale.animateTo(0.8f, tween(300)) }
            launch { alpha.animateTo(0f, tween(300)) }
        }

        // 更新状态
        isShowingChanged.value = show
    }

    // The backdrop darkness follows the content fade and is capped at 0.4, so a content alpha of
    // 0.5 gives a black backdrop at 0.2.
    val backgroundAlpha by derivedStateOf { alpha.value * 0.4f }

    // 只有当 show 为 true 或动画尚未完成时，才渲染对话框
    if (show || alpha.value > 0f) {
        // Back presses are handled only while show is true, and they call onDismiss without
        // checking canDismiss.
        BackHandler(enabled = show) { scope.launch { onDismiss() } }
        val interactionSource = remember { MutableInteractionSource() }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // 背景处理
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = backgroundAlpha))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        if (canDismiss) {
                            scope.launch {
                                keyboardController?.hide()
                                // Clearing the flag before onDismiss means that when the caller
                                // then sets show to false, the effect sees no change and does not
                                // restart the hide animation already running.
                                isShowingChanged.value = false
                                launch { scale.animateTo(0.8f, tween(300)) }
                                launch { alpha.animateTo(0f, tween(300)) }
                                onDismiss()
                            }
                        }
                    }
            )

            Box(
                modifier = Modifier
                    .graphicsLayer {
                        // The this.alpha here is the layer's alpha, while the plain alpha on the
                        // right is the Animatable declared above.
                        this.alpha = alpha.value
                        scaleX = scale.value
                        scaleY = scale.value
                    },
                contentAlignment = Alignment.TopStart,
                content = content
            )
        }
    }
}
