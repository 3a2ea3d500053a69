/*
 * Holds a food's nutrient amounts per 100 grams, each nullable, with a fresh random UUID string as
 * the default id.
 */
package emmo.golite.app.entity.ai

import java.util.UUID

/**
 * Since id is a constructor property, equality and hashCode include it, so two instances with the
 * same nutrients but default ids compare unequal.
 */
data class FoodNutritionPer100Gram(
    var id: String = UUID.randomUUID().toString(),
    var calories: Double? = null,
    var carbohydrates: Double? = null,
    var protein: Double? = null,
    var fat: Double? = null,
    var dietaryFiber: Double? = null,
    var sugar: Double? = null,
    var transFat: Double? = null,
    var saturatedFat: Double? = null,
    var vitaminD: Double? = null,
    var vitaminB6: Double? = null,
    var vitaminB12: Double? = null,
    var sodium: Double? = null,
    var potassium: Double? = null,
    var calcium: Double? = null,
    var iron: Double? = null,
    var purine: Double? = null
)
