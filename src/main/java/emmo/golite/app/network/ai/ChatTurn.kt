/*
 * One chat message, tagged as from the user or the assistant.
 */
package emmo.golite.app.network.ai

data class ChatTurn(val role: Role, val content: String) {
    enum class Role { USER, ASSISTANT }
}
