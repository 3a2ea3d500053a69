/*
 * Holds the editable fields of one workout entry as separate state flows, each exposed read-only
 * and replaced wholesale by its matching setter. The setters store values as given, with no
 * validation or cross-field checks, so observers receive each field's new value on its own.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import emmo.golite.app.constant.WorkoutMode
import emmo.golite.app.entity.WorkoutItem
import emmo.golite.base.extensions.dateWithCurrentTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WorkoutEditViewModel(date: Long, isPreview: Boolean = false) :  ViewModel() {
    private val _name = MutableStateFlow("")
    val name = _name.asStateFlow()

    fun setName(name: String){
        _name.value = name
    }

    /**
     * Starts as null, meaning nothing is chosen yet. The setter only accepts a non-null item, so
     * once set it cannot be cleared back to null.
     */
    private val _chooseWorkoutItem = MutableStateFlow<WorkoutItem?>(null)
    val chooseWorkoutItem = _chooseWorkoutItem.asStateFlow()

    fun setChooseWorkoutItem(item: WorkoutItem){
        _chooseWorkoutItem.value = item
    }

    /**
     * The initial value is the constructor's date passed through dateWithCurrentTime, not the raw
     * date.
     */
    private val _chooseTime = MutableStateFlow(date.dateWithCurrentTime())
    val chooseTime = _chooseTime.asStateFlow()

    fun setChooseTime(timestamp: Long){
        _chooseTime.value = timestamp
    }

    private val _workoutMode = MutableStateFlow(WorkoutMode.Preset)
    val workoutMode = _workoutMode.asStateFlow()
    fun setWorkoutMode(mode: WorkoutMode){
        _workoutMode.value = mode
    }

    private val _duration = MutableStateFlow(0)
    val duration = _duration.asStateFlow()

    fun setDuration(duration: Int) {
        _duration.value = duration
    }

    private val _detail = MutableStateFlow("")
    val detail = _detail.asStateFlow()

    fun setDetail(detail: String){
        _detail.value = detail
    }

    private val _calorie = MutableStateFlow(0)
    val calorie = _calorie.asStateFlow()


    fun setCalorie(calorie: Int) {
        _calorie.value = calorie
    }

}
