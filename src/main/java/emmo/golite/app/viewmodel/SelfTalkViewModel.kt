/*
 * Keeps the self-talk records and a loading flag in StateFlows. The first load starts at
 * construction. Add, delete and clear each run in viewModelScope, change storage first and then
 * call loadRecords, which starts its own coroutine to re-fetch the full list.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.entity.db.SelfTalkRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * SelfTalk View Model
 *
 * 管理自我对话记录和业务逻辑
 */
class SelfTalkViewModel : ViewModel() {

    // 自我对话记录列表
    private val _records = MutableStateFlow<List<SelfTalkRecord>>(emptyList())
    val records: StateFlow<List<SelfTalkRecord>> = _records.asStateFlow()

    // 是否正在加载
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        loadRecords()
    }

    /**
     * 加载所有记录
     */
    fun loadRecords() {
        viewModelScope.launch {
            _isLoading.value = true
            _records.value = SelfTalkRecord.getAllRecords()
            _isLoading.value = false
        }
    }

    /**
     * 添加新记录
     */
    fun addRecord(text: String, colorHex: String, onEmpty: () -> Unit = {}) {
        // Empty or whitespace-only text returns before any coroutine starts, so nothing is stored
        // and onEmpty is not called.
        if (text.isBlank()) return

        viewModelScope.launch {
            SelfTalkRecord.addTalkRecord(text, colorHex)
            loadRecords()
            // onEmpty runs only after a non-blank record was added and a reload was requested.
            onEmpty()
        }
    }

    /**
     * 删除记录
     */
    fun deleteRecord(record: SelfTalkRecord) {
        viewModelScope.launch {
            SelfTalkRecord.removeTalkRecord(record)
            // The list is re-read rather than edited in memory, so it matches storage.
            loadRecords()
        }
    }

    /**
     * 清空所有记录
     */
    fun clearAll() {
        viewModelScope.launch {
            SelfTalkRecord.removeAllTalkRecords()
            loadRecords()
        }
    }
}
