/*
 * Provides default padding sizes through LocalDimensions, which PickerTheme.dimensions reads.
 */
package emmo.golite.base.view.wheelpicker.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class PickerDimensions(
    val paddingSmall: Dp = 4.dp,
    val paddingMedium: Dp = 8.dp,
    val paddingLarge: Dp = 24.dp
)

/**
 * Unless a provider supplies another instance, readers get a PickerDimensions built with the
 * defaults.
 */
val LocalDimensions = staticCompositionLocalOf { PickerDimensions() }
