/*
 * Keeps the selected body part and chart range as state flows and rebuilds two record lists from
 * them. The filtered list is sorted newest first, and the full list holds every record for the
 * part. A rebuild runs when either selection changes, once at start, and, outside preview,
 * whenever the ObjectBox store reports a change to CircumferenceRecord. In preview mode three
 * records are made up in memory and no subscription is opened. onCleared cancels that
 * subscription.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.constant.ChartRange
import emmo.golite.app.constant.CircumferencePart
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.CircumferenceRecord
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A null part starts the screen on CHEST.
 */
class CircumferenceViewModel(
    val isPreview: Boolean = false,
    part: CircumferencePart? = null
) : ViewModel() {
    // 当前测量类型
    private val _currentCircumferencePart = MutableStateFlow(part ?: CircumferencePart.CHEST)
    val currentCircumferencePart: StateFlow<CircumferencePart> = _currentCircumferencePart.asStateFlow()

    // 当前时间范围
    private val _currentChartRange = MutableStateFlow(ChartRange.Nearly7)
    val currentChartRange: StateFlow<ChartRange> = _currentChartRange.asStateFlow()

    // 维度列表
    private val _circumferenceList = MutableStateFlow<List<CircumferenceRecord>>(emptyList())
    val circumferenceList: StateFlow<List<CircumferenceRecord>> = _circumferenceList.asStateFlow()

    // 全部维度列表
    private val _allCircumferenceList = MutableStateFlow<List<CircumferenceRecord>>(emptyList())
    val allCircumferenceList: StateFlow<List<CircumferenceRecord>> = _allCircumferenceList.asStateFlow()

    // 数据库监听
    private var recordSubscription: DataSubscription? = null

    init {
        viewModelScope.launch {
            // A StateFlow collector gets the current value first, so this collector, the one below
            // and the explicit launch each trigger a rebuild at start. Setting a value equal to
            // the current one emits nothing.
            _currentCircumferencePart.collect {
                updateCircumferenceList()
            }
        }
        viewModelScope.launch {
            _currentChartRange.collect {
                updateCircumferenceList()
            }
        }
        viewModelScope.launch {
            updateCircumferenceList()
        }
        // 添加监听器
        if (!isPreview) {
            // The subscription is kept so onCleared can cancel it.
            recordSubscription = ObjectBox.store.subscribe(CircumferenceRecord::class.java)
                ?.observer { updateCircumferenceList() }
        }
    }

    // 更新列表
    private fun updateCircumferenceList() {
        // Reads the latest values rather than the emitted ones, so every trigger rebuilds from the
        // current part and range.
        val part = _currentCircumferencePart.value
        val range = _currentChartRange.value
        // Preview records are one day apart, and each step back drops 0.5 cm. For CHEST that gives
        // 95.0 today, 94.5 yesterday and 94.0 two days ago.
        val records = if (isPreview) {
            listOf(
                CircumferenceRecord(
                    id = 1,
                    part = part.name.lowercase(),
                    valueCM = when (part) {
                        CircumferencePart.CHEST -> 95.0
                        CircumferencePart.WAIST -> 75.0
                        CircumferencePart.HIP -> 90.0
                        CircumferencePart.UPPER_ARM -> 35.0
                        CircumferencePart.THIGH -> 55.0
                        CircumferencePart.CALF -> 35.0
                    },
                    date = System.currentTimeMillis()
                ),
                CircumferenceRecord(
                    id = 2,
                    part = part.name.lowercase(),
                    valueCM = when (part) {
                        CircumferencePart.CHEST -> 94.5
                        CircumferencePart.WAIST -> 74.5
                        CircumferencePart.HIP -> 89.5
                        CircumferencePart.UPPER_ARM -> 34.5
                        CircumferencePart.THIGH -> 54.5
                        CircumferencePart.CALF -> 34.5
                    },
                    date = System.currentTimeMillis() - 86400000
                ),
                CircumferenceRecord(
                    id = 3,
                    part = part.name.lowercase(),
                    valueCM = when (part) {
                        CircumferencePart.CHEST -> 94.0
                        CircumferencePart.WAIST -> 74.0
                        CircumferencePart.HIP -> 89.0
                        CircumferencePart.UPPER_ARM -> 34.0
                        CircumferencePart.THIGH -> 54.0
                        CircumferencePart.CALF -> 34.0
                    },
                    date = System.currentTimeMillis() - 86400000 * 2
                ),
            )
        } else {
            // All asks for the part's records directly. The Nearly ranges pass 7, 30 or 90 to
            // getNearestRecords and then keep entries whose part matches the lowercased enum name,
            // ignoring case.
            when (range) {
                ChartRange.All -> {
                    CircumferenceRecord.getAllRecords(part.name.lowercase())
                }

                ChartRange.Nearly7 -> {
                    CircumferenceRecord.getNearestRecords(7).filter { item ->
                        item.part.equals(part.name.lowercase(), true)
                    }
                }

                ChartRange.Nearly30 -> {
                    CircumferenceRecord.getNearestRecords(30).filter { item ->
                        item.part.equals(part.name.lowercase(), true)
                    }
                }

                ChartRange.Nearly90 -> {
                    CircumferenceRecord.getNearestRecords(90).filter { item ->
                        item.part.equals(part.name.lowercase(), true)
                    }
                }

                // Custom is not offered on this screen.
                ChartRange.Custom -> emptyList()
            }
        }
        // Outside preview, the full list always covers every record for the part, whatever range
        // is chosen.
        if (isPreview) {
            _allCircumferenceList.value = records
        } else {
            _allCircumferenceList.value =
                CircumferenceRecord.getAllRecords(part.name.lowercase())
        }
        // The sort puts the newest date first. In preview this gives the order id 1, 2, 3.
        _circumferenceList.value = records.sortedByDescending { item -> item.date }
    }

    // 设置当前测量类型
    fun setCurrentCircumferencePart(part: CircumferencePart) {
        // Only a changed value reaches the collector, which then rebuilds both lists.
        _currentCircumferencePart.value = part
    }

    // 设置当前时间范围
    fun setChartRange(range: ChartRange) {
        _currentChartRange.value = range
    }

    // 设置维度列表
    fun setCircumferenceList(list: List<CircumferenceRecord>) {
        // Replaces the displayed list directly. The next rebuild from a part, range or database
        // change overwrites it.
        _circumferenceList.value = list
    }

    /**
     * Cancelling stops store changes from calling updateCircumferenceList after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        recordSubscription?.cancel()
        recordSubscription = null
        super.onCleared()
    }
}
