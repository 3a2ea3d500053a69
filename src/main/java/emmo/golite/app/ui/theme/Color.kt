/*
 * Declares the app's colour constants as top-level values: Material palette tones, brand colours,
 * translucent blacks and chart colours.
 */
package emmo.golite.app.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

val colorDelete = Color(0xFFF53B30)
val colorGLOrange = Color(0xFFFF8C00)
val colorGLOrange2 = Color(0xFFFCA943)
val colorGLOrange3 = Color(0xFFBE7B31)
val colorGLBlack = Color(0xFF393A3C)
/**
 * Same RGB as colorGLBlack, with the top byte as alpha: 0.9 × 255 ≈ 230 = 0xE6, stepping down to
 * 0x4D for 30%.
 */
val colorGLBlack90 = Color(0xE6393A3C)
val colorGLBlack80 = Color(0xCC393A3C)
val colorGLBlack70 = Color(0xB3393A3C)
val colorGLBlack60 = Color(0x99393A3C)
val colorGLBlack50 = Color(0x80393A3C)
val colorGLBlack40 = Color(0x66393A3C)
val colorGLBlack30 = Color(0x4D393A3C)
val colorGLWhite = Color(0xFFFFFFFF)
val colorGLGrey = Color(0xFFA0ADB6)
val colorGLGreen = Color(0xFF97C97C)

val axisTextColor = Color(0xFF000000)
/**
 * This is an ARGB Int from parseColor, not a Compose Color, so it fits android.graphics drawing
 * calls.
 */
val axisLineColor = android.graphics.Color.parseColor("#FFBCBFC2")
/**
 * Same RGB as axisLineColor but with 0x88 alpha, so guidelines draw semi-transparent.
 */
val guidelineColor = android.graphics.Color.parseColor("#88BCBFC2")

val workoutFontColor = Color(0xFFB2C5C2)
val colorGLDarkBg = Color(0xFF323232)
