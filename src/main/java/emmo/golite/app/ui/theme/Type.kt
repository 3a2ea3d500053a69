/*
 * Keeps mutable global slots for rounded fonts, both as platform Typefaces and as Compose
 * FontFamilies, plus a fixed Material Typography with three styles. Every slot starts as the
 * system default until other code assigns it.
 */
package emmo.golite.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * These stay Typeface.DEFAULT until reassigned, so code that reads them early gets the system
 * font.
 */
var fontRoundedMediumTypeface: android.graphics.Typeface = android.graphics.Typeface.DEFAULT
var fontRoundedBoldTypeface: android.graphics.Typeface = android.graphics.Typeface.DEFAULT
var fontRoundedHeavyTypeface: android.graphics.Typeface = android.graphics.Typeface.DEFAULT

/**
 * These are the Compose counterparts of the slots above, and typography uses FontFamily.Default
 * directly, so assigning them leaves typography unchanged.
 */
var fontRoundedMedium: FontFamily = FontFamily.Default
var fontRoundedBold: FontFamily = FontFamily.Default
var fontRoundedHeavy: FontFamily = FontFamily.Default

// Set of Material typography styles to start with
val typography = Typography(
    titleLarge = TextStyle(
        color = colorGLBlack,
        fontSize = 18.sp,
        fontWeight = FontWeight.W700,
        fontFamily = FontFamily.Default
    ),
    titleMedium = TextStyle(
        color = colorGLBlack,
        fontSize = 15.sp,
        fontWeight = FontWeight.W600,
        fontFamily = FontFamily.Default
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp
    )
)
