/*
 * Holds the title, on and off icon resources and colors for one navigation item.
 */
package emmo.golite.app.view

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

data class NavData(
    val title: String,
    @DrawableRes val onIcon: Int,
    @DrawableRes val offIcon: Int,
    val onColor: Color,
    val offColor: Color,
)
