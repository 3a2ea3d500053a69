package emmo.golite.app.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.GLUtil
import kotlinx.coroutines.launch

/**
 * Fades the content to 0.8 alpha while pressed and back to 1 over `duration` ms each way. With a
 * null onClick the gesture loop never starts, so the content stays fully opaque and clicks pass
 * through untouched.
 */
@Composable
@Stable
fun GLView(
    onClick: (() -> Unit)? = null,
    duration: Long = 200,
    content: @Composable () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val pressAlphaRatio = 0.8f
    val alphaValue =
        remember { Animatable(1f) }

    Box(modifier = Modifier
        .pointerInput(Unit) {
            if (onClick == null) return@pointerInput
            awaitEachGesture {
                // Passing false lets a gesture start even when a child has already consumed the
                // down event.
                awaitFirstDown(false)
                val pointerEvent = awaitPointerEvent(PointerEventPass.Main)
                // onClick fires only if every change in the next Main-pass event was consumed.
                // Otherwise the press still animates but nothing runs.
                val isInView = pointerEvent.changes.all { it.isConsumed }

                // The fades are launched separately so the gesture loop never waits for an
                // animation.
                coroutineScope.launch {
                    // 按下
                    alphaValue.animateTo(
                        pressAlphaRatio,
                        tween(
                            durationMillis = duration.toInt(),
                            easing = LinearEasing
                        )
                    )
                }

                if (isInView) {
                    onClick()
                }
                // Calling animateTo on the same Animatable cancels the running press fade, so
                // alpha always ends back at 1.
                coroutineScope.launch {
                    // 松开
                    alphaValue.animateTo(
                        1f,
                        tween(
                            durationMillis = duration.toInt(),
                            easing = LinearEasing
                        )
                    )
                }
            }
        }
        .graphicsLayer {
            // Alpha is read inside the layer block, so the fade redraws only the layer and does
            // not recompose the content.
            alpha = alphaValue.value
        }
    ) {
        content()
    }
}

@Preview
@Composable
fun GLViewPreview(
    @PreviewParameter(Provider::class) params: GsonParams.GLViewParams
) = Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    GLView {
        Text(text = params.text)
    }
}

@Composable
fun GLStyleDropdownListMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    items: List<GLDropdownItemData>,
    modifier: Modifier = Modifier,
    width: Dp = 200.dp,
    title: String? = null,
    isDark: Boolean = false
) {
    val textColor = if (isDark) Color.White else colorGLBlack
    // The divider color comes from isDark only. It ignores any per-item text color.
    val dividerColor = Color(if (isDark) 0xFF505050 else 0xFFF7F7F7)
    GLStyleDropdownMenu(expanded, onDismissRequest, modifier, width, title, isDark) {
        // Each click plays feedback, runs the item's action, and then closes the menu.
        items.forEachIndexed { index, item ->
            DropdownMenuItem(
                text = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A per-item textColor overrides the theme color for that row only.
                        Text(
                            text = item.text,
                            color = item.textColor ?: textColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = fontRoundedMedium
                        )
                        // SpaceBetween puts the optional icon at the right edge. Rows without one
                        // show text only.
                        if (item.iconRes != null) {
                            GLResImage(item.iconRes, Modifier.size(20.dp), tint = item.iconTint)
                        }
                    }
                },
                onClick = {
                    GLUtil.vibratorAndSound(F.app)
                    item.onClick()
                    onDismissRequest()
                },
                modifier = Modifier.height(40.dp)
            )
            // No divider after the last item
            if (index < items.size - 1) {
                HorizontalDivider(
                    Modifier.padding(horizontal = 0.dp),
                    thickness = 0.5.dp,
                    color = dividerColor
                )
            }
        }
    }
}

@Preview
@Composable
fun GLStyleDropdownListMenuPreview() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GLStyleDropdownListMenu(
            expanded = true,
            onDismissRequest = {},
            items = listOf(
                GLDropdownItemData("全部清空", R.mipmap.ic_delete, Color.Red, onClick = {}),
                GLDropdownItemData("导出数据", R.mipmap.ic_talk_send, onClick = {}),
                GLDropdownItemData("其他操作", null, onClick = {})
            ),
            title = "菜单标题"
        )
    }
}
