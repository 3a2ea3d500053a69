/*
 * Defines the record kinds of the second calendar tab, each pairing a sticker icon and a label
 * string with a main color and a lighter background color.
 */
package emmo.golite.app.constant

import androidx.compose.ui.graphics.Color
import emmo.golite.app.R

// Tab2 数据类型
enum class CalendarTab2Type(val iconRes: Int, val textRes: Int, val color: Color, val bgColor: Color) {
    /**
     * Mood and Sleep use the same background colors as Weight and Water in CalendarTab1Type.
     */
    Mood(R.mipmap.ic_mood_sticker_00, R.string.mood, Color(0xFFFAC777), Color(0xFFF8CE9B)),
    Sleep(R.mipmap.ic_sleep_sticker_00, R.string.status_sleep, Color(0xFF8BC6FF), Color(0xFFD2E6F7)),
    Poop(R.mipmap.ic_poop_sticker_00, R.string.status_poop, Color(0xFFF8EA7D), Color(0xFFF5F0CC)),
    Sport(R.mipmap.ic_sport_sticker_00, R.string.status_workout, Color(0xFF96C97C), Color(0xFFD5E6CD)),
    Period(R.mipmap.ic_period_sticker_00, R.string.status_period, Color(0xFFF9B2C4), Color(0xFFF8DFE5))
}
