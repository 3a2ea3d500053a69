/*
 * Holds fixed dark-theme colors for the coach screens as ARGB constants, and textSecondary is
 * white at 0x99 alpha, about 60 percent.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.ui.graphics.Color

object CoachColor {
    val bg = Color(0xFF323232)
    val cardBg = Color(0xFF4A4949)
    val cardBgWithBorder = Color(0xFF393A3C)
    val cardBorder = Color(0xFF606060)

    val textPrimary = Color.White
    val textSecondary = Color(0x99FFFFFF)

    val orange = Color(0xFFFF8C00)

    val userBubble = Color(0xFF4A4949)
}
