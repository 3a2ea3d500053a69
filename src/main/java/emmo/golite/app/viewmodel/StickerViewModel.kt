/*
 * Supplies the sticker choices for six daily categories and tracks the pick in each for one date.
 * Each category list comes from its enum's entries, or, when isPreview is true, all six reuse one
 * two-item preview list. The six selection flows start empty, are filled from the stored
 * DailyRecord for date by the launch in init, and change through the setters. saveMood then writes
 * all six back in one record.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.R
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SelfReviewType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.base.extensions.toYmd
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StickerViewModel(val date: Long, val isPreview: Boolean=false): ViewModel() {


    // 预览模式下的数据
    val previewList = listOf(
        StickerItem("黄金day", "golden", R.mipmap.ic_mood_sticker_12, R.mipmap.ic_mood_sticker_placeholder_12),
        StickerItem("开心", "", R.mipmap.ic_mood_sticker_00, R.mipmap.ic_mood_sticker_placeholder_00)
    )

    // 心情列表
    val moodStickerList : List<StickerItem> = if (isPreview) {
        previewList
    } else  {
        // Each enum entry becomes one item, in declaration order, with the entry's name as the
        // second field.
        MoodType.entries.map {
            StickerItem(it.title, it.name, it.res, it.placeRes)
        }
    }

    // 睡眠列表
    val sleepStickerList : List<StickerItem> = if (isPreview) {
        previewList
    } else {
        SleepType.entries.map {
            StickerItem(it.title, it.name, it.res, it.placeRes)
        }
    }

    // 大宝列表
    val poopStickerList : List<StickerItem> = if (isPreview) {
        previewList
    } else {
        PoopType.entries.map {
            StickerItem(it.title, it.name, it.res, it.placeRes)
        }
    }

    // 运动列表
    val sportStickerList : List<StickerItem> = if (isPreview) {
        previewList
    } else {
        SportType.entries.map {
            StickerItem(it.title, it.name, it.res, it.placeRes)
        }
    }

    // 经期列表
    val periodStickerList : List<StickerItem> = if (isPreview) {
        previewList
    } else {
        PeriodType.entries.map {
            StickerItem(it.title, it.name, it.res, it.placeRes)
        }
    }

    // 自评列表
    val selfReviewStickerList : List<StickerItem> = if (isPreview) {
        previewList
    } else {
        SelfReviewType.entries.map {
            StickerItem(it.title, it.name, it.res, it.placeRes)
        }
    }

    /**
     * Each selection flow holds an empty string until a stored value is loaded or a setter runs.
     * It stays empty when no record exists for the date.
     */
    private val _currentMood = MutableStateFlow("")
    val currentMood = _currentMood.asStateFlow()

    private val _currentSleep = MutableStateFlow("")
    val currentSleep = _currentSleep.asStateFlow()

    private val _currentPoop = MutableStateFlow("")
    val currentPoop = _currentPoop.asStateFlow()

    private val _currentSport = MutableStateFlow("")
    val currentSport = _currentSport.asStateFlow()

    private val _currentPeriod = MutableStateFlow("")
    val currentPeriod = _currentPeriod.asStateFlow()

    private val _currentReview = MutableStateFlow("")
    val currentReview = _currentReview.asStateFlow()

    init {
        // Loads the stored record for date once. If there is none, all six flows keep their empty
        // strings.
        viewModelScope.launch {
            val dailyRecord = DailyRecord.getRecordByTime(date)
            dailyRecord?.let {
                _currentMood.value      = it.mood
                _currentSleep.value     = it.sleep
                _currentPoop.value      = it.poop
                _currentSport.value     = it.sport
                _currentPeriod.value    = it.period
                // review may be null on the record, so it is turned into an empty string to keep
                // the flow's value a non-null String.
                _currentReview.value    = it.review ?: ""
            }
        }
    }

    fun setCurrentMood(mood: String) {
        _currentMood.value = mood
    }

    fun setCurrentSleep(sleep: String) {
        _currentSleep.value = sleep
    }

    fun setCurrentPoop(poop: String) {
        _currentPoop.value = poop
    }

    fun setCurrentSport(sport: String) {
        _currentSport.value = sport
    }

    fun setCurrentPeriod(period: String) {
        _currentPeriod.value = period
    }

    fun setCurrentReview(review: String) {
        _currentReview.value = review
    }

    fun saveMood() {
        // Reads the record again at save time rather than reusing the one loaded in init. An
        // existing row is copied, so fields not named in copy keep their stored values. With no
        // row, a new record is built with ymd derived from date. All six values are taken as the
        // flows hold them at call time, including empty strings for categories never loaded or
        // chosen.
        val dailyRecord = DailyRecord.getRecordByTime(date)
        var result = dailyRecord?.copy(
            mood = _currentMood.value,
            period = _currentPeriod.value,
            poop = _currentPoop.value,
            sleep = _currentSleep.value,
            sport = _currentSport.value,
            review = _currentReview.value
        ) ?: DailyRecord(
            date = date,
            ymd = date.toYmd(),
            mood = _currentMood.value,
            period = _currentPeriod.value,
            poop = _currentPoop.value,
            sleep = _currentSleep.value,
            sport = _currentSport.value,
            review = _currentReview.value
        )
        // saveMood makes this read and this write directly on the caller's thread, not inside
        // viewModelScope as the load in init does.
        DailyRecord.addOrUpdate(result)
    }
}
