/*
 * Turns weight and height into a BMI rounded to one decimal, the BMI into a BMIType, and the type
 * into a display color and a localized description; callers chain getBMI, then getBMIType, then
 * getColor or getDes.
 */
package emmo.golite.app.utils

import androidx.compose.ui.graphics.Color
import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * BMI categories with the bounds that BMIIndicator draws: below 18.5, 18.5–22.9, 23–24.9,
 * 25–29.9, 30 and above.
 */
enum class BMIType {
    Underweight, Normal, Overweight, Obese, SevereObese
}

object BMIUtils {

    /**
     * Weight in kilograms over height in metres squared, rounded to one decimal; 0 when the
     * height is not positive.
     */
    fun getBMI(weight: Double, height: Double): Double {
        if (height <= 0.0) return 0.0
        // Example: 70 kg at 1.75 m gives 70 / 3.0625 = 22.857…, which rounds half-up to 22.9 and
        // is Normal.
        return BigDecimal(weight / (height * height)).setScale(1, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Each test is strict less-than, so a bound belongs to the higher type: 18.5 is Normal, 23.0
     * is Overweight and 30.0 is SevereObese.
     */
    fun getBMIType(bmi: Double): BMIType = when {
        bmi < 18.5 -> BMIType.Underweight
        bmi < 23.0 -> BMIType.Normal
        bmi < 25.0 -> BMIType.Overweight
        bmi < 30.0 -> BMIType.Obese
        else -> BMIType.SevereObese
    }

    fun getColor(type: BMIType): Color = when (type) {
        BMIType.Underweight -> Color(0xFF5AB4F0)
        BMIType.Normal -> Color(0xFF97C97C)
        BMIType.Overweight -> Color(0xFFFCA943)
        BMIType.Obese -> Color(0xFFFF8C00)
        BMIType.SevereObese -> Color(0xFFF53B30)
    }

    /**
     * Picks the string resource for the type and resolves it through loadStringRes.
     */
    fun getDes(type: BMIType): String = loadStringRes(
        when (type) {
            BMIType.Underweight -> R.string.bmi_underweight
            BMIType.Normal -> R.string.bmi_normal
            BMIType.Overweight -> R.string.bmi_overweight
            BMIType.Obese -> R.string.bmi_obese
            BMIType.SevereObese -> R.string.bmi_severe_obese
        }
    )
}
