/*
 * Maps MealType values to localized display strings and to the lowercase names stored in the
 * database, and maps those names back. getMealDbName and getMealType are inverses for all four
 * meal types.
 */
package emmo.golite.app.utils

import android.content.Context

import emmo.golite.app.R
import emmo.golite.app.constant.MealType

object MealUtils {
  fun getMealDisplayName(context: Context, mealType: MealType): String {
    return when (mealType) {
      MealType.BREAKFAST -> context.getString(R.string.breakfast)
      MealType.LUNCH -> context.getString(R.string.lunch)
      MealType.DINNER -> context.getString(R.string.dinner)
      // SNACK is shown with the generic "other" string resource, not a snack-specific one.
      MealType.SNACK -> context.getString(R.string.other)
    }
  }

  fun getMealDbName(mealType: MealType): String {
    return when (mealType) {
      MealType.BREAKFAST -> "breakfast"
      MealType.LUNCH -> "lunch"
      MealType.DINNER -> "dinner"
      MealType.SNACK -> "snack"
    }
  }

  fun getMealType(dbName: String): MealType {
    // Matching is exact and case-sensitive, so any unknown or differently cased name, including an
    // empty string, falls back to BREAKFAST.
    return when(dbName){
      "breakfast" -> MealType.BREAKFAST
      "lunch" -> MealType.LUNCH
      "dinner" -> MealType.DINNER
      "snack" -> MealType.SNACK
      else -> MealType.BREAKFAST
    }
  }
}
