package emmo.golite.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import emmo.golite.app.ui.component.AutoFitContainer

val pageMargin = 16.dp

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

/**
 * Only background is overridden here; every other colour role keeps the lightColorScheme default.
 */
private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40,
    background = Color(0xFFF4F4F4)
)

@Composable
fun GoLiteTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    // 传给 AutoFitContainer 的最大宽度；null 时用其默认值。
    maxWidth: Float? = null,
    content: @Composable () -> Unit
) {
    // 始终使用浅色配色；darkTheme / dynamicColor 不参与选择。
    val colorScheme = LightColorScheme

    // MaterialTheme sits inside AutoFitContainer, so the container's own composables do not see
    // this colour scheme or typography.
    AutoFitContainer(
        designWidth = maxWidth ?: 393f
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}
