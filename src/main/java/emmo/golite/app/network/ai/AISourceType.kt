package emmo.golite.app.network.ai

/**
 * Selects between the two providers configured in AIConfigValues.
 */
enum class AISourceType {
    DEEPSEEK,
    DOUBAO,
}
