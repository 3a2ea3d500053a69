package emmo.golite.app.constant

import emmo.golite.app.R

/**
 * Declaration order sets the ordinal, from BREAKFAST at 0 to SNACK at 3. typeName is the label
 * string; SNACK is shown as "other", as in MealUtils.getMealDisplayName.
 */
enum class MealType(val typeName: Int) {
    BREAKFAST(R.string.breakfast), // 早餐
    LUNCH(R.string.lunch),     // 午餐
    DINNER(R.string.dinner),    // 晚餐
    SNACK(R.string.other),
}
