/*
 * Aggregates the item results for one recognition. It sums nutrients and weights across all items,
 * rounding to two decimals only above 1, and joins the item names.
 */
package emmo.golite.app.entity.ai

import kotlin.math.pow

data class FoodRecognitionResult(
    var foodItems: List<FoodRecognitionItemResult> = emptyList(),
    var dietarySummary: String = "",
    var imageURL: String? = null,
    var isSticker: Boolean = false
) {

    // 辅助方法：获取所有单品某项指标的总和
    fun total(type: NutritionType): Double {
        // Item totals above 1 are already rounded, and their sum is rounded again. An empty list
        // gives 0.0.
        return foodItems.sumOf { it.total(type) }
            .let { if (it > 1.0) it.roundToPlaces(2) else it }
    }

    // 辅助方法：获取总重量
    fun totalWeight(): Double =
        foodItems.sumOf { it.weightInGrams }
            .let { if (it > 1.0) it.roundToPlaces(2) else it }

    fun combinedFoodNames(separator: String = ", "): String {
        return foodItems.mapNotNull { item ->
            val name = item.foodName.trim()
            // Blank or whitespace-only names are dropped, so the joined string has no empty
            // segments between separators.
            name.takeIf { it.isNotEmpty() }
        }.joinToString(separator)
    }
    private fun Double.roundToPlaces(places: Int) = (this * 10.0.pow(places)).let { Math.round(it) / 10.0.pow(places) }
}
