/*
 * Holds one recognized food item, with its weight and its nutrition per 100 grams, and scales any
 * chosen nutrient to that weight. The total method looks up the per-100-gram value for a
 * NutritionType, treats a missing value as zero, multiplies it by weight/100, and rounds the
 * result to two decimals only when it exceeds 1.
 */
package emmo.golite.app.entity.ai

import java.util.UUID
import kotlin.math.pow

data class FoodRecognitionItemResult(
    var id: String = UUID.randomUUID().toString(),
    var foodName: String = "未知",
    var foodNameEn: String? = null,
    var confidence: Double = 0.0,
    var weightInGrams: Double = 0.0,
    var nutritionPer100Grams: FoodNutritionPer100Gram = FoodNutritionPer100Gram(),
    var dietAdvice: String? = null
) {

    /**
     * 获取该单项的实际总营养值（根据重量换算，大于1时保留两位小数）
     */
    fun total(type: NutritionType): Double {
        // The when has no else branch, so adding a NutritionType constant stops compilation until
        // a matching branch is added here.
        val per100 = when (type) {
            NutritionType.CALORIES -> nutritionPer100Grams.calories
            NutritionType.CARBOHYDRATES -> nutritionPer100Grams.carbohydrates
            NutritionType.PROTEIN -> nutritionPer100Grams.protein
            NutritionType.FAT -> nutritionPer100Grams.fat
            NutritionType.DIETARY_FIBER -> nutritionPer100Grams.dietaryFiber
            NutritionType.SUGAR -> nutritionPer100Grams.sugar
            NutritionType.TRANS_FAT -> nutritionPer100Grams.transFat
            NutritionType.SATURATED_FAT -> nutritionPer100Grams.saturatedFat
            NutritionType.VITAMIN_D -> nutritionPer100Grams.vitaminD
            NutritionType.VITAMIN_B6 -> nutritionPer100Grams.vitaminB6
            NutritionType.VITAMIN_B12 -> nutritionPer100Grams.vitaminB12
            NutritionType.SODIUM -> nutritionPer100Grams.sodium
            NutritionType.POTASSIUM -> nutritionPer100Grams.potassium
            NutritionType.CALCIUM -> nutritionPer100Grams.calcium
            NutritionType.IRON -> nutritionPer100Grams.iron
            NutritionType.PURINE -> nutritionPer100Grams.purine
        }

        // For example, 250 kcal per 100 g at 180 g gives 250 / 100 * 180 = 450.0.
        val actual = (per100 ?: 0.0) / 100.0 * weightInGrams

        // Values of 1 or less keep full precision, so a trace such as 0.0034 mg is not rounded to
        // 0.0; 12.3456 becomes 12.35.
        return if (actual > 1.0) actual.roundToPlaces(2) else actual
    }

    /**
     * 辅助扩展函数：保留指定小数位
     */
    private fun Double.roundToPlaces(places: Int): Double {
        val factor = 10.0.pow(places)
        // When places is 2 the factor is 100, so 12.345 becomes 1234.5, which rounds half up to
        // 1235 and then becomes 12.35.
        return (Math.round(this * factor)) / factor
    }
}
