/*
 * Holds the state of the record home screen as StateFlows: which blocks are shown and in what
 * order, the selected week and day, that day's records, the calorie target, and the latest body,
 * self-talk, milestone and weight data. Outside preview mode, init restores the block order from
 * MMKV and loads each value. It then collects the selected-day flow, so every day change reloads
 * the per-day records. It also registers ObjectBox observers that re-query whenever that entity
 * type changes. The update functions read `_currentSelectDay`, so day-scoped results always follow
 * the latest selection, and `onCleared` cancels all observers together.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV

import emmo.golite.app.constant.CircumferencePart
import emmo.golite.app.constant.MainBlock
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.WeekData
import emmo.golite.app.utils.WeekDataManager
import emmo.golite.app.view.dialog.calRecommendCalorie
import emmo.golite.base.extensions.toYmd
import io.objectbox.reactive.DataSubscriptionList

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * With `isPreview` true, init never touches MMKV, ObjectBox or UserStore. It only fills a fixed
 * block list and one demo workout, so the instance can be built with no stored data.
 */
class RecordViewModel(val isPreview: Boolean = false) : ViewModel() {
    private val _currentBlock = MutableStateFlow<List<MainBlock>>(emptyList())
    val currentBlock: StateFlow<List<MainBlock>> = _currentBlock.asStateFlow()

    /**
     * Computed once at construction and never refreshed. Every week index in this class is a
     * position in this list.
     */
    val allWeekData: List<WeekData> = WeekDataManager.getAllWeeks()

    private val _currentWeekIndex = MutableStateFlow(0)
    val currentWeekIndex: StateFlow<Int> = _currentWeekIndex.asStateFlow()


    /**
     * Stays 0 in preview mode. Otherwise init sets it to the current time, and each new value
     * drives the collector that reloads the day records.
     */
    private val _currentSelectDay = MutableStateFlow(0L)
    val currentSelectDay: StateFlow<Long> = _currentSelectDay
    private val _currentDailyRecord = MutableStateFlow<DailyRecord?>(null)
    val currentDailyRecord: StateFlow<DailyRecord?> = _currentDailyRecord

    private val _waterRecords = MutableStateFlow<List<WaterRecord>>(mutableListOf())
    val waterRecords: StateFlow<List<WaterRecord>> = _waterRecords.asStateFlow()

    private val _caffeineRecords = MutableStateFlow<List<CaffeineRecord>>(mutableListOf())
    val caffeineRecords: StateFlow<List<CaffeineRecord>> = _caffeineRecords.asStateFlow()

    private val _workoutRecordList = MutableStateFlow<List<WorkoutRecord>>(emptyList())
    val workoutRecordList: StateFlow<List<WorkoutRecord>> = _workoutRecordList.asStateFlow()

    private val _isShowUploadLoading = MutableStateFlow<Boolean>(false)
    val isShowUploadLoading: StateFlow<Boolean> = _isShowUploadLoading.asStateFlow()

    /**
     * 2000 is only the starting value. In preview mode `updateTargetCalorie` never runs, so 2000
     * remains.
     */
    private val _targetCalorie = MutableStateFlow(2000)
    val targetCalorie: StateFlow<Int> = _targetCalorie.asStateFlow()

    // MainBlock Data
    // Body
    private val _circumferenceList = MutableStateFlow<List<CircumferenceRecord>>(emptyList())
    val circumferenceList: StateFlow<List<CircumferenceRecord>> = _circumferenceList.asStateFlow()

    // SelfTalk
    private val _lastSelfTalkRecord = MutableStateFlow<SelfTalkRecord?>(null)
    val lastSelfTalkRecord: StateFlow<SelfTalkRecord?> = _lastSelfTalkRecord.asStateFlow()

    // Milestone
    private val _ongoingMilestone = MutableStateFlow<MilestoneRecord?>(null)
    val ongoingMilestone: StateFlow<MilestoneRecord?> = _ongoingMilestone.asStateFlow()

    // Body Weight
    private val _newestWeightKG = MutableStateFlow<Double>(0.0)
    /**
     * Stays 0.0 when no weight record exists.
     */
    val newestWeightKG: StateFlow<Double> = _newestWeightKG.asStateFlow()

    /**
     * Gathers every ObjectBox observer registered in init, so `onCleared` can cancel them all in
     * one call.
     */
    private val subscriptions = DataSubscriptionList()

    init {
        if (!isPreview) {
            // 初始化当前显示的blocks
            val mainBlocks = MMKV.defaultMMKV().decodeString("main_block", null)
            mainBlocks?.let {
                try {
                    val blockNames = JSON.parseArray(it)
                    // `valueOf` throws for a name with no matching constant, and the cast throws
                    // for a non-string item. Either way the whole list falls back to all entries,
                    // so stored `["Water","Foo"]` shows every block rather than only Water.
                    _currentBlock.value = blockNames.map { MainBlock.valueOf(it as String) }
                } catch (e: Exception) {
                    _currentBlock.value = MainBlock.entries.toList()
                }
            } ?: run {
                _currentBlock.value = MainBlock.entries.toList()
            }
            updateTargetCalorie()
            updateCircumferenceList()
            updateLastSelfTalk()
            updateOngoingMilestone()
            updateNewestWeight()
            // 订阅当前选择的时间
            viewModelScope.launch {
                // StateFlow skips a value equal to the current one, so selecting the same
                // timestamp again does not reload. Any different millisecond does reload, even
                // within the same day.
                _currentSelectDay.collect { time ->
                    _currentDailyRecord.value = DailyRecord.getRecordByTime(time)
                    _waterRecords.value = WaterRecord.getDayRecordByTime(time)
                    _caffeineRecords.value = CaffeineRecord.getDayRecordByTime(time)
                    updateWorkoutList()
                    updateTargetCalorie()
                }
            }
            // 初始化当前周数据为包含今天的周
            val currentWeekIndex = allWeekData.indexOf(WeekDataManager.getWeekForNow(allWeekData))
            // `indexOf` gives -1 when no week contains now, and the clamp turns that into 0. An
            // empty `allWeekData` makes `coerceIn` throw, because the range 0..-1 is empty.
            _currentWeekIndex.value = currentWeekIndex.coerceIn(0, allWeekData.size - 1)
            // 默认选中今天
            _currentSelectDay.value = System.currentTimeMillis()
            // Reads the record directly, as well as through the collector, so a value exists
            // without waiting for the collector coroutine.
            _currentDailyRecord.value = DailyRecord.getRecordByTime(_currentSelectDay.value)
            updateWorkoutList()
            // 数据订阅
            ObjectBox.store.subscribe(WaterRecord::class.java).dataSubscriptionList(subscriptions).observer {
                _waterRecords.value =
                    WaterRecord.getDayRecordByTime(_currentSelectDay.value)
            }
            ObjectBox.store.subscribe(CaffeineRecord::class.java).dataSubscriptionList(subscriptions).observer {
                _caffeineRecords.value = CaffeineRecord.getDayRecordByTime(_currentSelectDay.value)
            }
            ObjectBox.store.subscribe(DailyRecord::class.java).dataSubscriptionList(subscriptions).observer {
                _currentDailyRecord.value = DailyRecord.getRecordByTime(_currentSelectDay.value)
            }
            ObjectBox.store.subscribe(WorkoutRecord::class.java).dataSubscriptionList(subscriptions).observer {
                updateWorkoutList()
            }
            // Body
            ObjectBox.store.subscribe(CircumferenceRecord::class.java).dataSubscriptionList(subscriptions).observer {
                updateCircumferenceList()
            }
            // SelfTalk
            ObjectBox.store.subscribe(SelfTalkRecord::class.java).dataSubscriptionList(subscriptions).observer {
                updateLastSelfTalk()
            }
            // Milestone
            ObjectBox.store.subscribe(MilestoneRecord::class.java).dataSubscriptionList(subscriptions).observer {
                updateOngoingMilestone()
            }
            // Weight
            ObjectBox.store.subscribe(WeightRecord::class.java).dataSubscriptionList(subscriptions).observer{
                updateNewestWeight()
            }
            viewModelScope.launch {
                UserStore.userFlow.collect { user ->
                    AppConfigProvider.mAppConfig = null
                    updateTargetCalorie()
                    updateCircumferenceList()
                    updateWorkoutList()
                }
            }
            viewModelScope.launch {
                UserStore.tokenFlow.collect { }
            }

        } else {
            // 预览模式，初始化当前显示的blocks
            _currentBlock.value = listOf(
                MainBlock.Milestone,
                MainBlock.SelfTalk,
                MainBlock.Calorie,
                MainBlock.Circumference,
                MainBlock.Food,
                MainBlock.Workout,
                MainBlock.Sticker,
                MainBlock.Water,
                MainBlock.Body,
            )
            // The demo record is stamped with the current time, and `key` is the same moment
            // formatted by `toYmd`.
            val data3 = System.currentTimeMillis()
            // 构建用于预览的一条演示训练记录
            val key = System.currentTimeMillis().toYmd()
            _workoutRecordList.value = listOf(
                WorkoutRecord(
                    date = data3,
                    detail = "自定义运动详情",
                    ymd = key,
                    duration = 3000.0,
                    name = "自定义运动"
                ),
            )
        }
    }

    /**
     * Produces at most one record per `CircumferencePart`, in enum order. Parts without any record
     * are left out, so the list is empty when nothing has been measured.
     */
    private fun updateCircumferenceList() {
        val records = mutableListOf<CircumferenceRecord>()
        // 只获取每个part的最新一条记录
        for (part in CircumferencePart.entries) {
            val latestRecord = CircumferenceRecord.getNewestRecord(part)
            if (latestRecord != null) {
                records.add(latestRecord)
            }
        }
        _circumferenceList.value = records
    }

    private fun updateWorkoutList() {
        // Called from init, the day collector, the WorkoutRecord observer and the user collector.
        // It always queries the currently selected day.
        _workoutRecordList.value = WorkoutRecord.getDayRecordByTime(_currentSelectDay.value)
    }

    fun updateLastSelfTalk() {
        _lastSelfTalkRecord.value = SelfTalkRecord.fetchLastSelfTalkRecord()
    }

    fun updateOngoingMilestone() {
        _ongoingMilestone.value = MilestoneRecord.getOngoingRecord()
    }

    fun updateNewestWeight(){
        // A missing newest record yields 0.0 rather than null.
        _newestWeightKG.value = (WeightRecord.getNewestRecord()?.getPreferWeight() ?: 0.0)
    }

    // Calorie
    fun updateTargetCalorie() {
        // Plan type 0 derives the target from the selected day through `calRecommendCalorie`; any
        // other plan type uses the stored `calorieTarget` as it is. Because the collector calls
        // this on each day change, only plan type 0 can vary from day to day.
        _targetCalorie.value = if (AppConfigProvider.appConfig.caloriePlanType == 0) {
            calRecommendCalorie(currentSelectDay.value)
        } else {
            AppConfigProvider.appConfig.calorieTarget
        }
    }

    fun setCurrentBlock(blockList: List<MainBlock>) {
        // The names are saved as a JSON array of enum constant names, which init parses back.
        // Renaming a constant makes the stored list fail to parse, so the full default list is
        // shown.
        _currentBlock.value = blockList
        // 保存到MMKV
        MMKV.defaultMMKV().encode(
            "main_block",
            JSON.toJSONString(blockList.map { it.name }.toList())
        )
    }

    fun setCurrentWeekIndex(index: Int) {
        // Clamps to a valid position. With 10 weeks, 12 becomes 9 and -1 becomes 0.
        _currentWeekIndex.value = index.coerceIn(0, allWeekData.size - 1)
    }

    fun goToWeek(timestamp: Long) {
        val week = WeekDataManager.findWeekForTimestamp(timestamp, allWeekData)
        // A timestamp outside every week leaves the index unchanged.
        if (week != null) {
            _currentWeekIndex.value = allWeekData.indexOf(week)
        }
    }

    fun setCurrentSelectDay(timestamp: Long) {
        // Setting a new value makes the init collector reload the daily, water, caffeine and
        // workout records and the calorie target for this time.
        _currentSelectDay.value = timestamp
    }

    fun setCurrentDailyRecord(dailyRecord: DailyRecord?) {
        // This value only lasts until the next day change or DailyRecord change, which both
        // overwrite it from the database.
        _currentDailyRecord.value = dailyRecord
    }

    fun setIsShowUploadLoading(isShow: Boolean) {
        _isShowUploadLoading.value = isShow
    }

    override fun onCleared() {
        // Cancels the ObjectBox observers so they stop writing into this model's flows once it is
        // cleared.
        subscriptions.cancel()
        super.onCleared()
    }
}
