/*
 * Persists the last chosen self-talk color hex in MMKV; reads fall back to DEFAULT_COLOR_HEX when
 * nothing is stored or decoding returns null.
 */
package emmo.golite.app.utils

import com.tencent.mmkv.MMKV

object SelfTalkLocalStore {

    private const val KEY_LAST_COLOR_HEX = "self_talk_last_color_hex"
    private const val DEFAULT_COLOR_HEX = "#BEC1D3"

    fun getLastColorHex(): String {
        return MMKV.defaultMMKV().decodeString(KEY_LAST_COLOR_HEX, DEFAULT_COLOR_HEX) ?: DEFAULT_COLOR_HEX
    }

    fun saveLastColorHex(colorHex: String) {
        MMKV.defaultMMKV().encode(KEY_LAST_COLOR_HEX, colorHex)
    }
}
