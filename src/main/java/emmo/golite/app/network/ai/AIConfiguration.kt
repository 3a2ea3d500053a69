/*
 * Builds AI settings from the dictionary entries on each getConfig call, lets prefetch run that
 * lookup in the background with its result discarded, and keeps the deep-thinking flag, false
 * until set, in the default MMKV store.
 */
package emmo.golite.app.network.ai

import com.tencent.mmkv.MMKV
import emmo.golite.app.network.DictionaryConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AIConfiguration {
    private const val KEY_AI_DEEP_THINKING = "ai_deep_thinking"

    /**
     * SupervisorJob keeps one failed prefetch from cancelling later launches on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun prefetch() {
        scope.launch { getConfig() }
    }

    suspend fun getConfig(): AIConfigValues = AIConfigValues.fromDictionary(DictionaryConfiguration.getEntries())

    fun isDeepThinking(): Boolean =
        MMKV.defaultMMKV().decodeBool(KEY_AI_DEEP_THINKING, false)

    fun setDeepThinking(enabled: Boolean) {
        MMKV.defaultMMKV().encode(KEY_AI_DEEP_THINKING, enabled)
    }
}
