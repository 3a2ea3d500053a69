package emmo.golite.app.ui.screen.coach

import androidx.compose.ui.graphics.Color

object CoachColor {
    val Bg = Color(0xFF323232)
    val CardBg = Color(0xFF4A4949)
    val CardBgWithBorder = Color(0xFF393A3C)
    val CardBorder = Color(0xFF606060)

    val TextPrimary = Color.White
    /**
     * White at alpha 0x99, which is 153/255, or about 60% opacity.
     */
    val TextSecondary = Color(0x99FFFFFF)

    val Orange = Color(0xFFFF8C00)

    val UserBubble = Color(0xFF4A4949)
}
