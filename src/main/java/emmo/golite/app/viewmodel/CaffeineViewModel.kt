/*
 * Holds one chosen day and the caffeine records stored for it, exposed as read-only state flows.
 * Changing the chosen day reloads that day's records through a collector started at construction.
 * Outside preview mode, an ObjectBox subscription also reloads them when CaffeineRecord data
 * changes, and onCleared cancels that subscription.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.CaffeineRecord
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CaffeineViewModel(date: Long, isPreview: Boolean = false) : ViewModel() {
	
	private val _chooseDate = MutableStateFlow(date)
	val chooseDate = _chooseDate.asStateFlow()
	
	private val _caffeineRecords = MutableStateFlow(emptyList<CaffeineRecord>())
	val caffeineRecords = _caffeineRecords.asStateFlow()
	
	private var subscription: DataSubscription? = null
	
	fun setChooseDate(timestamp: Long) {
		_chooseDate.value = timestamp
	}
	
	/**
	 * Changes only the in-memory list; the next date change or database notification replaces it
	 * with the stored records.
	 */
	fun addCaffeineRecord(record: CaffeineRecord) {
		_caffeineRecords.value += record
	}
	
	fun deleteCaffeineRecord(record: CaffeineRecord) {
		_caffeineRecords.value -= record
	}
	
	override fun onCleared() {
		subscription?.cancel()
		subscription = null
		super.onCleared()
	}
	
	init {
		viewModelScope.launch {
			_chooseDate.collect {
				// Get day record by chosen day
				_caffeineRecords.value = CaffeineRecord.getDayRecordByTime(it)
			}
		}
		if (!isPreview) {
			// Register a global subscriber to the db
			subscription = ObjectBox.store.subscribe(CaffeineRecord::class.java)
				.observer {
					// Listen for data change
					// Get day record by chosen day
					_caffeineRecords.value = CaffeineRecord.getDayRecordByTime(_chooseDate
						.value)
				}
		}
	}
	
}
