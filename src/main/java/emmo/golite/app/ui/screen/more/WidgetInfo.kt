package emmo.golite.app.ui.screen.more

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Resource IDs pairing a widget preview drawable with its description string.
 */
data class WidgetInfo(@DrawableRes val previewRes: Int, @StringRes val descRes: Int)
