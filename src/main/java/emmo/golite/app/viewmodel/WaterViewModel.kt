/*
 * Keeps the water records for one chosen day. Each change of chooseDate reloads that day's records
 * through the collector in init. Outside preview, an ObjectBox subscription also reloads the
 * chosen day whenever the WaterRecord box changes, and onCleared cancels that subscription.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.WaterRecord
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WaterViewModel(date: Long, isPreview: Boolean=false) : ViewModel() {

    private val _chooseDate: MutableStateFlow<Long> = MutableStateFlow(date)
    val chooseDate = _chooseDate.asStateFlow()

    private val _waterRecords = MutableStateFlow<List<WaterRecord>>(emptyList())
    val waterRecords = _waterRecords.asStateFlow()

    private var recordSubscription: DataSubscription? = null

    init {
        viewModelScope.launch {
            // A StateFlow emits its current value first, so the initial date loads at once.
            // Setting the same date again emits nothing and causes no reload.
            _chooseDate.collect{
                val records = WaterRecord.getDayRecordByTime(it)
                _waterRecords.value = records
            }
        }
        if (!isPreview) {
            recordSubscription = ObjectBox.store.subscribe(WaterRecord::class.java).observer { _ ->  // 监听表
                _waterRecords.value = WaterRecord.getDayRecordByTime(_chooseDate.value)
            }
        }
    }

    fun setChooseDate(timestamp: Long) {
        _chooseDate.value = timestamp
    }

    /**
     * These two methods change only the in-memory list. The next reload from the store replaces
     * it.
     */
    fun addWaterRecord(record: WaterRecord) {
        _waterRecords.value += record
    }

    fun deleteWaterRecord(record: WaterRecord) {
        _waterRecords.value -= record
    }

    override fun onCleared() {
        recordSubscription?.cancel()
        recordSubscription = null
        super.onCleared()
    }

}
