package emmo.golite.app.constant

/**
 * Declaration order sets the ordinal, from BREAKFAST at 0 to SNACK at 3.
 */
enum class MealType {
    BREAKFAST, // 早餐
    LUNCH,     // 午餐
    DINNER,    // 晚餐
    SNACK,
}
