/*
 * Defines fasting plans by a string value, a title, a difficulty level, eating and fasting hours
 * and a description. The level picks a band (0..3, 4..6 or higher), and that band sets the color,
 * the level color and the cartoon image. fromValue turns a stored string back into a plan.
 */
package emmo.golite.app.constant

import androidx.compose.ui.graphics.Color
import emmo.golite.app.R

enum class FastingType(
    val value: String,
    val titleRes: Int,
    val level: Int, //自定义传0
    val eatingHours: Int, //自定义传0
    val fastingHours: Int,//自定义传0
    val descriptionRes: Int
) {
    /**
     * custom has zeros for level and hours, so it lands in the 0..3 band of every level getter.
     */
    custom("custom", R.string.fasting_type_custom, 0, 0, 0, R.string.fasting_desc_custom),
    type12_12("12-12", R.string.fasting_type_12_12, 2, 12, 12, R.string.fasting_desc_12_12),
    /**
     * Levels skip numbers: 14-10 is level 4, which puts it in the middle band with 16-8 and 18-6.
     */
    type14_10("14-10", R.string.fasting_type_14_10, 4, 10, 14, R.string.fasting_desc_14_10),
    type16_8("16-8", R.string.fasting_type_16_8, 5, 8, 16, R.string.fasting_desc_16_8),
    type18_6("18-6", R.string.fasting_type_18_6, 6, 6, 18, R.string.fasting_desc_18_6),
    /**
     * 20-4 at level 8 and 23-1 at level 10 both fall into the else band.
     */
    type20_4("20-4", R.string.fasting_type_20_4, 8, 4, 20, R.string.fasting_desc_20_4),
    type23_1("23-1", R.string.fasting_type_23_1, 10, 1, 23, R.string.fasting_desc_23_1);

    val isCustom: Boolean get() = this == custom

    val color: Color
        get() = when (level) {
            in 0..3 -> Color(0xFFFFE051)
            in 4..6 -> Color(0xFFFF8C00)
            else -> Color(0xFF9FD0C9)
        }

    val levelColor: Color
        get() = when (level) {
            in 0..3 -> Color(0xFF97C97C)
            in 4..6 -> Color(0xFFFF8C00)
            else -> Color(0xFFF53B30)
        }

    val cartoonImg: Int
        get() = when (level) {
            in 0..3 -> R.mipmap.ic_fast_level_01
            in 4..6 -> R.mipmap.ic_fast_level_02
            else -> R.mipmap.ic_fast_level_03
        }

    companion object {
        /**
         * presets lists every entry in declaration order, custom included.
         */
        val presets: List<FastingType> = listOf(
            custom,
            type12_12,
            type14_10,
            type16_8,
            type18_6,
            type20_4,
            type23_1
        )

        /**
         * Unknown strings fall back to custom, so "16-8" gives type16_8 but "17-7" gives custom.
         */
        fun fromValue(value: String): FastingType {
            return presets.find { it.value == value } ?: custom
        }
    }
}
