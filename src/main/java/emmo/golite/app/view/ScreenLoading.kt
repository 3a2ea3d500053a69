/*
 * Wraps any content and, while loading, lays a translucent full-size layer with a centered spinner
 * over it. The outer Box takes its size from the caller's modifier and the content, and the
 * overlay fills that same box. When loading is off, only the content is composed.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import emmo.golite.app.ui.theme.colorGLGrey

@Composable
fun ScreenLoading(
    isLoading: Boolean,
    modifier: Modifier = Modifier,
    loadingBackgroundColor: Color = Color.White.copy(alpha = 0.7f),
    loadingIndicatorSize: Dp = 40.dp,
    backgroundIndicatorColor: Color = colorGLGrey,
    loadingIndicatorWidth: Dp = 5.dp,
    content: @Composable () -> Unit,
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        content()

        // The overlay is declared after the content in the Box, so it is drawn above it. The
        // default white at 0.7 alpha still lets the content show through faintly.
        if (isLoading) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .background(loadingBackgroundColor),
            ) {
                // backgroundIndicatorColor is passed as the spinner's own color. The size defaults
                // to 40dp and the stroke to 5dp.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(loadingIndicatorSize),
                    color = backgroundIndicatorColor,
                    strokeWidth = loadingIndicatorWidth,
                )
            }
        }
    }
}

@EPreview
@Composable
fun ScreenLoadingPreview() {
    ScreenLoading(
        isLoading = true,
        content = {
            GLText("Test te")
        },
    )
}

@EPreview
@Composable
fun ScreenLoadingHiddenPreview() {
    ScreenLoading(
        isLoading = false,
        content = {
            GLText("Test te")
        },
    )
}
