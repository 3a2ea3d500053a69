/*
 * Holds one dropdown entry's label, its optional icon and colors, and its click action.
 */
package emmo.golite.app.view

import androidx.compose.ui.graphics.Color

data class GLDropdownItemData(
    val text: String,
    val iconRes: Int? = null,
    val iconTint: Color? = null,
    val textColor: Color? = null,
    val onClick: () -> Unit
)
