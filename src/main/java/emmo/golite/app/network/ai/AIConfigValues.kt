package emmo.golite.app.network.ai

import emmo.golite.app.R
import emmo.golite.app.entity.net.result.DictData
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.utils.BundledAiSecrets
import emmo.golite.app.utils.DictionaryValues
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Each field defaults to the bundled key or an endpoint on the app's host when the dictionary has
 * no usable entry for it.
 */
data class AIConfigValues(
    val deepSeekApiKey: String = BundledAiSecrets.deepSeekApiKey(),
    val doubaoApiKey: String = BundledAiSecrets.doubaoApiKey(),
    val deepSeekApiUrl: String = aiUrl("chat/completions"),
    val doubaoApiUrl: String = aiUrl("chat/completions"),
    val deepSeekModel: String = "deepseek-v4-flash",
    val doubaoModel: String = "doubao-seed-2-0-lite-260215",
    val doubaoResponsesUrl: String = aiUrl("responses")
) {
    /**
     * The generated data class toString would print both API keys, so every field is hidden.
     */
    override fun toString(): String = "AIConfigValues(<redacted>)"

    companion object {
        /**
         * The AI endpoints live under "ai/" on the app's host (R.string.host), the one setting
         * every AI client reads.
         */
        fun aiUrl(path: String): String = loadStringRes(R.string.host) + "ai/" + path

        fun fromDictionary(entries: List<DictData>): AIConfigValues {
            val map = DictionaryValues.decode(entries)
            val defaults = AIConfigValues()
            return AIConfigValues(
                deepSeekApiKey = stringValue(map, "ai_deepseek_api_key", defaults.deepSeekApiKey),
                doubaoApiKey = stringValue(map, "ai_doubao_api_key", defaults.doubaoApiKey),
                deepSeekApiUrl = urlValue(map, "ai_deepseek_api_url", defaults.deepSeekApiUrl),
                doubaoApiUrl = urlValue(map, "ai_doubao_api_url", defaults.doubaoApiUrl),
                deepSeekModel = stringValue(map, "ai_deepseek_model", defaults.deepSeekModel),
                doubaoModel = stringValue(map, "ai_doubao_model", defaults.doubaoModel),
                doubaoResponsesUrl = urlValue(map, "ai_doubao_responses_url", defaults.doubaoResponsesUrl),
            )
        }

        /**
         * A present key always wins, even an empty string; only a missing key uses the fallback.
         */
        private fun stringValue(map: Map<String, String>, key: String, fallback: String): String =
            map[key] ?: fallback

        // Only HTTPS URLs without embedded credentials are accepted
        private fun urlValue(map: Map<String, String>, key: String, fallback: String): String {
            val value = map[key] ?: return fallback
            // A value that does not parse as an http or https URL falls back to the default
            // instead of failing.
            val url = value.toHttpUrlOrNull() ?: return fallback
            // The dictionary string is returned unchanged, not the normalized form of the parsed
            // URL.
            return if (url.isHttps && url.username.isEmpty() && url.password.isEmpty()) value else fallback
        }
    }
}
