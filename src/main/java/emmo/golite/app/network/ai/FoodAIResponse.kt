/*
 * Holds a required calorie count and an optional comment, null by default.
 */
package emmo.golite.app.network.ai

data class FoodAIResponse(
    val calorie: Int,
    val aiComment: String? = null
)
