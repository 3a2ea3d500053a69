/*
 * Collects the picker's colors, typography, dimensions and fade list behind one object. Each
 * getter reads a composition local or the system dark-mode setting every time it is accessed.
 */
package emmo.golite.base.view.wheelpicker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object PickerTheme {
    /**
     * Calls lightColors or darkColors on every read, and no result is cached here.
     */
    val colors: PickerColors
        @Composable
        get() = if (!isSystemInDarkTheme()) lightColors() else darkColors()

    val typography: PickerTypography
        @Composable
        get() = LocalTypography.current

    val dimensions: PickerDimensions
        @Composable
        get() = LocalDimensions.current

    /**
     * Picks the fade list that matches the current system theme, the same way colors does.
     */
    val pallets: List<Color>
        @Composable
        get() = if (!isSystemInDarkTheme()) lightPallet else darkPallet
}
