/*
 * Returns a record's body-fat value. It uses the stored bfpValue when that is positive, otherwise
 * it estimates one from the preferred weight, BMI, age and sex.
 */
package emmo.golite.app.utils

import emmo.golite.app.F
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight

object GLBodyInfoUtils {
    fun getBodyFat(record: WeightRecord): Double {
        return if (record.bfpValue > 0) {
            record.bfpValue
        } else {
            getEstimatedBodyFat(record.getPreferWeight())
        }
    }

    fun getEstimatedBodyFat(weight: Double): Double {
        // A non-positive weight returns 0.0 before any user data is read.
        if (weight <= 0.0) {
            return 0.0
        }
        val user = F.user
        val bmi = getBMI(weight)
        val age = CalendarUtils.getAge(user.safeUserBirthday())
        return BodyFatUtils.calculateBFP(bmi, age, user.safeUserSex())
    }

    /**
     * 计算BMI
     */
    fun getBMI(weight: Double): Double {
        val user = F.user
        // The height is divided by 100 first, e.g. 170 → 1.7.
        return BMIUtils.getBMI(weight, user.safeUserHeight() / 100.0)
    }
}
