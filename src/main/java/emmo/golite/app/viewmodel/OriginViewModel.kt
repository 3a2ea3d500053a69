/*
 * Keeps an editable text and its save time in state flows, both read from the default MMKV store
 * when the view model is created. Edits stay in memory until saveOrigin runs.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class OriginViewModel : ViewModel() {

    private val _originText = MutableStateFlow("").apply {
        val text = MMKV.defaultMMKV().decodeString("origin_text", "")
        this.value = text ?: ""
    }
    val originText = _originText.asStateFlow()
    private val _originTime = MutableStateFlow(0L).apply { this.value = MMKV.defaultMMKV().decodeLong("origin_time", 0L) }
    val originTime = _originTime.asStateFlow()

    fun setOriginText(text: String) { _originText.value = text }

    fun saveOrigin() {
        // The time is stamped before encoding, so the stored time matches the value the flow
        // exposes.
        _originTime.value = System.currentTimeMillis()
        MMKV.defaultMMKV().run {
            encode("origin_text", originText.value)
            encode("origin_time", originTime.value)
        }
    }
}
