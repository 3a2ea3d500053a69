package emmo.golite.app.utils

import java.math.BigDecimal
import java.math.RoundingMode

object BodyFatUtils {

    /**
     * Body-fat percentage estimated from BMI and age (Deurenberg): 1.2 × BMI + 0.23 × age
     * − 10.8 × male − 5.4, rounded to one decimal and never below 0. sex is the user's value:
     * 1 is female, anything else male.
     */
    fun calculateBFP(bmi: Double, age: Int, sex: Int): Double {
        val male = if (sex == 1) 0 else 1
        val bfp = 1.2 * bmi + 0.23 * age - 10.8 * male - 5.4
        return BigDecimal(bfp.coerceAtLeast(0.0)).setScale(1, RoundingMode.HALF_UP).toDouble()
    }
}
