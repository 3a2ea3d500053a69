package emmo.golite.app.constant

import androidx.compose.ui.graphics.Color

object GLColor {
    val Bg = Color(0xFFF4F4F4)
    val Purple_1 = Color(0xFFD8B5FF)
    /**
     * Coffee is CalendarTab1Type.Caffeine's main color; CoffeeLight matches that entry's
     * background.
     */
    val Coffee = Color(0xFFA48483)
    val CoffeeLight = Color(0xFFD7CED1)
    val CoffeeBg = Color(0xFFEDE9EA)
}
