/*
 * Keeps the workout records for the chosen day in a state flow. Outside preview mode, the list is
 * reloaded from ObjectBox on creation, whenever any WorkoutRecord changes in the store, and
 * whenever the chosen date changes. Preview mode instead seeds one fixed sample record and never
 * touches the database. The store subscription is cancelled in onCleared.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.base.extensions.toYmd
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WorkoutViewModel(date: Long, isPreview: Boolean = false) : ViewModel() {
    private val _chooseDate = MutableStateFlow(date)
    val chooseDate = _chooseDate.asStateFlow()

    fun setChooseDate(timestamp: Long) {
        _chooseDate.value = timestamp
    }

    private val _workoutRecordList = MutableStateFlow(
        listOf<WorkoutRecord>()
    )
    val workoutRecordList = _workoutRecordList.asStateFlow()

    /**
     * Kept so that onCleared can cancel the ObjectBox observer. It stays null in preview mode.
     */
    private var recordSubscription: DataSubscription? = null


    init {
        if (isPreview) {
            _workoutRecordList.value = listOf(
                WorkoutRecord(
                    date = System.currentTimeMillis(),
                    ymd = System.currentTimeMillis().toYmd(),
                    duration = (50 * 60).toDouble(),
                    activityTypeRaw = 1000,
                    detail = "自定义运动详情",
                    calorie = 30,
                    name = "自定义运动"
                )
            )
        } else {
            updateList()
            recordSubscription = ObjectBox.store.subscribe(WorkoutRecord::class.java)
                .observer {
                    updateList()
                }

            viewModelScope.launch {
                // A StateFlow hands its current value to a new collector, so this also reloads
                // immediately after the call above. A date set equal to the current one does not
                // trigger a reload.
                _chooseDate.collect {
                    updateList()
                }
            }
        }
    }

    private fun updateList() {
        _workoutRecordList.value = WorkoutRecord.getDayRecordByTime(_chooseDate.value)
    }

    override fun onCleared() {
        recordSubscription?.cancel()
        recordSubscription = null
        super.onCleared()
    }
}
