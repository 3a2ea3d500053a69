package emmo.golite.app.constant

import androidx.compose.ui.graphics.Color
import emmo.golite.app.R

// Tab1 数据类型
enum class CalendarTab1Type(val color: Color, val textRes: Int, val bgColor: Color) {
    Weight(Color(0xFFF8A943), R.string.weight, Color(0xFFF8CE9B)),
    Water(Color(0xFFBEE6F0), R.string.drinking_water, Color(0xFFD2E6F7)),
    /**
     * Caffeine takes its main color from GLColor.coffee, and its background literal equals
     * GLColor.coffeeLight.
     */
    Caffeine(GLColor.coffee, R.string.caffeine, Color(0xFFD7CED1)),
    Workout(Color(0xFFAEC6C2), R.string.status_workout, Color(0xFFDDE5E3)),
    BodyImage(Color(0xFF97C97C), R.string.body_photo, Color(0xFFD5E5CE))
}
