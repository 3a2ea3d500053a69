/*
 * Holds shared Compose colors. coffee is the main caffeine color used by the calendar.
 */
package emmo.golite.app.constant

import androidx.compose.ui.graphics.Color

object GLColor {
    val bg = Color(0xFFF4F4F4)
    val purple_1 = Color(0xFFD8B5FF)
    val coffee = Color(0xFFA48483)
    val coffeeLight = Color(0xFFD7CED1)
    val coffeeBg = Color(0xFFEDE9EA)
    /** Dialog sheet background: bg at 0xD7 opacity. */
    val bg_0d7 = Color(0xD7F4F4F4)
    val purple = Color(0xFFB57CFF)
    /**
     * white_12 has alpha 0x1F, about 12 percent opacity.
     */
    val white_12 = Color(0x1FFFFFFF)
}
