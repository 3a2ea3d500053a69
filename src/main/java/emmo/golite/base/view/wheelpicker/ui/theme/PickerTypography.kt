/*
 * Defines the wheel picker's row text style and builds its light and dark palettes. The two
 * palettes share primary and error. Each palette sets onBackground to its own textPrimary.
 */
package emmo.golite.base.view.wheelpicker.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text size of the wheel rows, in sp; the rows are this plus 11 dp tall. */
const val wheelTextSize = 23

val colorLightTextPrimary = Color(0xFF393A3C)
val colorDarkTextPrimary = Color.White

data class PickerTypography(
    val body: TextStyle = TextStyle(fontSize = wheelTextSize.sp, fontWeight = FontWeight.W600),
)

/**
 * The default is a PickerTypography with the 23 sp, W600 body. Because the local is static,
 * providing a new value recomposes everything under the provider.
 */
val LocalTypography = staticCompositionLocalOf { PickerTypography() }

/**
 * Returns a new PickerColors on each call.
 */
fun lightColors(): PickerColors = PickerColors(
    primary = Color(0xFFFF8C00),
    textPrimary = colorLightTextPrimary,
    textSecondary = Color(0x66393A3C),
    background = Color(0xFFF4F4F4),
    onBackground = colorLightTextPrimary,
    error = Color(0xFFF53B30),
    isLight = true
)

fun darkColors(): PickerColors = PickerColors(
    primary = Color(0xFFFF8C00),
    textPrimary = colorDarkTextPrimary,
    textSecondary = Color(0x99FFFFFF),
    background = Color(0xFF323232),
    onBackground = colorDarkTextPrimary,
    error = Color(0xFFF53B30),
    isLight = false
)
