package emmo.golite.app.ui.screen.more

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import emmo.golite.app.R

/**
 * Resource IDs pairing a widget preview drawable with its description string.
 */
data class WidgetInfo(@DrawableRes val previewRes: Int, @StringRes val descRes: Int)

/** The square home-screen widgets, three to a row on the widget screen. */
val WIDGET_INFO_SMALL = listOf(
    WidgetInfo(R.mipmap.ic_today_weight_widget_preview, R.string.widget_today_weight_desc),
    WidgetInfo(R.mipmap.ic_today_mood_widget_preview, R.string.widget_today_mood_desc),
)

/** The wide home-screen widgets, one to a row. */
val WIDGET_INFO_LARGE = listOf(
    WidgetInfo(R.mipmap.ic_weight_status_summary_preview, R.string.widget_weight_status_summary_desc),
    WidgetInfo(R.mipmap.ic_calendar_weight_widget_preview, R.string.widget_weight_calendar_desc),
    WidgetInfo(R.mipmap.ic_calendar_mood_widget_preview, R.string.widget_weight_mood_calendar_desc),
)
