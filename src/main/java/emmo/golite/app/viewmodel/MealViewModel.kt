/*
 * Holds the editable state of one meal entry (date, text, calorie count, image paths and the id of
 * the stored FoodMealRecord) as StateFlows that the UI reads and changes through the setters. When
 * built with a positive record id, init starts a coroutine that reads that record from the
 * database on the IO dispatcher and overwrites the defaults. Otherwise the flows keep the
 * constructor date, empty text, zero calories and no images.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MealViewModel(date: Long, mealType: MealType, private val recordId: Long = 0) : ViewModel() {
    var mealType: MealType = mealType

    private val _chooseDate = MutableStateFlow(date)
    val chooseDate: StateFlow<Long> = _chooseDate.asStateFlow()

    private val _inputText = MutableStateFlow("")
    val inputText: StateFlow<String> = _inputText.asStateFlow()

    private val _calorie = MutableStateFlow(0);
    val calorie: StateFlow<Int> = _calorie.asStateFlow()
    private val _imageList = MutableStateFlow<List<String>>(emptyList())
    val imageList: StateFlow<List<String>> = _imageList.asStateFlow()

    /**
     * Starts at the constructor id, so a new entry reports 0 until a loaded record replaces it.
     */
    private val _currentRecordId = MutableStateFlow(recordId)
    val currentRecordId: StateFlow<Long> = _currentRecordId.asStateFlow()

    init {
        viewModelScope.launch {
            // An id of 0 or below means a new entry, so no database read happens.
            if (recordId > 0) {
                loadRecordById(recordId)
            }
        }
    }

    private suspend fun loadRecordById(id: Long) {
        withContext(Dispatchers.IO) {
            val record = FoodMealRecord.box.get(id)
                ?: return@withContext
            _currentRecordId.value = record.id
            setInputText(record.content)
            // medias holds the image list as a JSON string array; an empty string skips parsing
            // and keeps the empty list.
            if (record.medias.isNotEmpty()) {
                val medias = JSON.parseArray(record.medias, String::class.java)
                setImageList(medias)
            }
            _calorie.value = record.calorie
            // The date comes from the linked DailyRecord; without one, the constructor date stays.
            val date = record.dailyRecord.target?.date
            date?.let { _chooseDate.value = it }
        }
    }

    private suspend fun loadRecordByDateAndMealType(date: Long, mealType: MealType) {
        withContext(Dispatchers.IO) {

            val dailyRecordId = DailyRecord.getRecordByTime(date)?.id ?: 0

            val record = FoodMealRecord.getRecord(dailyRecordId, mealType)

            if (record != null) {
                _currentRecordId.value = record.id
                setInputText(record.content)

                if (record.medias.isNotEmpty()) {
                    val medias = JSON.parseArray(record.medias, String::class.java)
                    setImageList(medias)
                }

                _calorie.value = record.calorie

            } else {
                // 没有找到记录，重置所有数据
                setInputText("");
                setImageList(emptyList());
                _calorie.value = 0;
            }
        }
    }

    fun setChooseDate(timestamp: Long) {
        _chooseDate.value = timestamp
    }


    fun setInputText(text: String) {
        _inputText.value = text
    }

    fun setImageList(list: List<String>) {
        _imageList.value = list
    }

    fun setCalorie(calorie: Int) {
        _calorie.value = calorie
    }

    // 提供获取当前记录ID的方法
    fun getCurrentRecordId(): Long {
        return _currentRecordId.value
    }

}
