/*
 * Builds the list of image paths for a gallery from one month's daily records. The month comes
 * from a date; a tab index and one sub-filter decide which images are kept. Each filter is a
 * private MutableStateFlow exposed read-only, and the setters only write to those flows. A
 * coroutine started in init combines the four flows and calls updateImage for each new
 * combination, so the setters alone cause imageList to be rebuilt.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.utils.MealUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class GalleryViewModel : ViewModel(){

    /**
     * Epoch milliseconds, starting at the moment the view model is created. It decides which
     * month's records are read.
     */
    private val _currentDate = MutableStateFlow(System.currentTimeMillis())
    val currentDate = _currentDate.asStateFlow()

    /**
     * Tab 0 filters body photos by bodyType. Any other tab filters meal media by launchType. Only
     * one of the two sub-filters applies at a time.
     */
    private val _currentTabIndex = MutableStateFlow(0)
    val currentTabIndex = _currentTabIndex.asStateFlow()
    private val _currentBodyType = MutableStateFlow(0)
    val currentBodyType = _currentBodyType.asStateFlow()
    private val _currentLaunchType = MutableStateFlow(0)
    val currentLaunchType = _currentLaunchType.asStateFlow()


    private val _imageList = MutableStateFlow<List<String>>(emptyList())
    val imageList = _imageList.asStateFlow()



    init {
        // Rebuild the image list whenever any filter changes
        viewModelScope.launch {
            // Every source is a StateFlow with an initial value, so combine emits at once and the
            // list is filled without any setter call. Writing an equal value to a StateFlow does
            // not re-emit. Equal successive parameter sets are also dropped.
            combine(_currentDate,_currentTabIndex,_currentBodyType,_currentLaunchType){
                    date ,tabIndex ,bodyType, launchType ->
                    CombineParams(date ,tabIndex ,bodyType, launchType)
            }
                .distinctUntilChanged()
                .collect {
                    updateImage(it.component1(),it.component2(),it.component3(),it.component4())
                }
        }
    }

    internal fun updateImage(
        date: Long,
        tabIndex: Int,
        bodyType: Int,
        launchType: Int,
    ) {
        val list = mutableListOf<String>()
        // Records are read again on every filter change; nothing is cached.
        val records = DailyRecord.getMonthRecordByTime(date)
        if (tabIndex == 0){
            records.forEach {
                // Within a record the front photo comes before the back one, and empty paths are
                // skipped. For example, with records (f1, b1) and (back b2 only): bodyType 0 gives
                // [f1, b1, b2], 1 gives [f1] and 2 gives [b1, b2]. Any other value gives an empty
                // list.
                when (bodyType){
                    0 -> {
                        if (it.frontPhoto.isNotEmpty()){
                            list.add(it.frontPhoto)
                        }
                        if (it.backPhoto.isNotEmpty()){
                            list.add(it.backPhoto)
                        }
                    }
                    1 -> {
                        if (it.frontPhoto.isNotEmpty()){
                            list.add(it.frontPhoto)
                        }
                    }
                    2 -> {
                        if (it.backPhoto.isNotEmpty()){
                            list.add(it.backPhoto)
                        }
                    }
                }
            }
        }else{
            records.forEach {
                // 0 takes every meal. 1 to 4 keep only breakfast, lunch, dinner or snack. Other
                // values give an empty list.
                when (launchType){
                    0 -> {
                        it.meals.forEach { meal ->
                            list.addAll(meal.getMediaList())
                        }
                    }
                    1 -> {
                        it.meals.forEach { meal ->
                            if (meal.mealType == MealUtils.getMealDbName(MealType.BREAKFAST)){
                                list.addAll(meal.getMediaList())
                            }
                        }
                    }
                    2 -> {
                        it.meals.forEach { meal ->
                            if (meal.mealType == MealUtils.getMealDbName(MealType.LUNCH)){
                                list.addAll(meal.getMediaList())
                            }
                        }
                    }

                    3 -> {
                        it.meals.forEach { meal ->
                            if (meal.mealType == MealUtils.getMealDbName(MealType.DINNER)){
                                list.addAll(meal.getMediaList())
                            }
                        }
                    }

                    4 -> {
                        it.meals.forEach { meal ->
                            if (meal.mealType == MealUtils.getMealDbName(MealType.SNACK)){
                                list.addAll(meal.getMediaList())
                            }
                        }
                    }
                }
            }
        }

        // The whole list is replaced. Collectors see a change only when the contents differ from
        // the previous value.
        _imageList.value = list
    }


    fun setCurrentDate(date: Long){
        _currentDate.value = date
    }

    fun setCurrentTabIndex(index: Int){
        _currentTabIndex.value = index
    }

    fun setCurrentBodyType(index: Int){
        _currentBodyType.value = index
    }
    fun setCurrentLaunchType(index: Int){
        _currentLaunchType.value = index
    }
}
