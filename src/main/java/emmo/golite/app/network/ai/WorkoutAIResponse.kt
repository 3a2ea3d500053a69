/*
 * Required calorie count plus optional name, comment, distance and score, defaulting null.
 */
package emmo.golite.app.network.ai

data class WorkoutAIResponse(
    val name: String? = null,
    val calorie: Int,
    val aiComment: String? = null,
    val distance: Double? = null,
    val aiScore: Int? = null
)
