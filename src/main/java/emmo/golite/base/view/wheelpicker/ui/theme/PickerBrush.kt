/*
 * Holds two symmetric 16-stop fade lists, one light and one dark, which PickerTheme.pallets picks
 * between. Each steps through three tint levels, each doubled, on either side of four transparent
 * stops.
 */
package emmo.golite.base.view.wheelpicker.ui.theme

import androidx.compose.ui.graphics.Color

// Fade overlay: opaque towards both edges, transparent in the middle.
val lightPallet = listOf(
    Color(0xE6F4F4F4),
    Color(0xE6F4F4F4),
    Color(0xB3F4F4F4),
    Color(0xB3F4F4F4),
    Color(0x80F4F4F4),
    Color(0x80F4F4F4),
    Color.Transparent,
    Color.Transparent,
    Color.Transparent,
    Color.Transparent,
    Color(0x80F4F4F4),
    Color(0x80F4F4F4),
    Color(0xB3F4F4F4),
    Color(0xB3F4F4F4),
    Color(0xE6F4F4F4),
    Color(0xE6F4F4F4),
)
/**
 * Same stop layout as lightPallet on a dark base, so the fade shape stays the same in dark mode.
 */
val darkPallet = listOf(
    Color(0xE6323232),
    Color(0xE6323232),
    Color(0xB3323232),
    Color(0xB3323232),
    Color(0x80323232),
    Color(0x80323232),
    Color.Transparent,
    Color.Transparent,
    Color.Transparent,
    Color.Transparent,
    Color(0x80323232),
    Color(0x80323232),
    Color(0xB3323232),
    Color(0xB3323232),
    Color(0xE6323232),
    Color(0xE6323232),
)
