package emmo.golite.app.network.ai

/**
 * Selects between the two providers configured in AIConfigValues; TONGYI is the app-completion
 * source of WorkoutAIManager.
 */
enum class AISourceType {
    DEEPSEEK,
    DOUBAO,
    TONGYI,
}
