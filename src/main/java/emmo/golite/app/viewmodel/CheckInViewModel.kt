/*
 * Holds the state for a monthly check-in calendar. Each value sits in a private MutableStateFlow
 * and is exposed read-only. Construction either fills fixed preview values or calls loadData,
 * which reads every CheckInRecord and derives the current streak, the longest streak, the set of
 * checked days and the day the current streak began. The month-navigation methods step
 * currentMonthDate with Calendar, and findCurrentIndex maps a timestamp to its position in
 * yearMonthList.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.entity.db.CheckInRecord
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CheckInViewModel(val isPreview: Boolean = false) : ViewModel() {

    /**
     * 131 years times 12 months gives 1572 entries, in ascending order. Each entry is local
     * midnight on day 1 of a month, in the default time zone at construction. The day is set to 1
     * before the loop so that setting a month never rolls over, as day 31 would in February.
     */
    val yearMonthList: List<Long> = mutableListOf<Long>().apply {
        val cal = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // 生成 1970年到2100年的所有月份时间戳
        for (y in 1970..2100) {
            for (m in 0..11) {
                cal.set(Calendar.YEAR, y)
                cal.set(Calendar.MONTH, m)
                add(cal.timeInMillis)
            }
        }
    }

    // 当前月份时间戳
    private val _currentMonthDate = MutableStateFlow(System.currentTimeMillis())
    val currentMonthDate = _currentMonthDate.asStateFlow()

    // 选中日期
    private val _selectedDate = MutableStateFlow(0L)
    val selectedDate = _selectedDate.asStateFlow()

    private val _streak = MutableStateFlow(0)
    val streak = _streak.asStateFlow()

    private val _checkedDates = MutableStateFlow<Set<String>>(emptySet())
    val checkedDates = _checkedDates.asStateFlow()

    private val _firstCheckInDate = MutableStateFlow("")
    val firstCheckInDate = _firstCheckInDate.asStateFlow()

    private val _maxStreak = MutableStateFlow(0)
    val maxStreak = _maxStreak.asStateFlow()

    init {
        if (isPreview) {
            _streak.value = 2
            _maxStreak.value = 6
            _firstCheckInDate.value = "2026-01-24"
            _checkedDates.value =
                setOf(
                    "2026-01-24",
                    "2026-01-25",
                    "2026-01-26"
                )
        } else {
            loadData()
        }
    }

    fun loadData() {
        viewModelScope.launch {
            val records = CheckInRecord.box.all
            _streak.value = CheckInRecord.getContinuousCheckInDays(records)
            _maxStreak.value = CheckInRecord.getMaxCheckInDays(records)
            _checkedDates.value = records.map { it.ymd }.toSet()
            // With yyyy-MM-dd strings like the preview values, the distinct dates sorted
            // descending run newest first, so index streak-1 is the day the streak began. For
            // example, a streak of 3 over 26, 25 and 24 picks 2026-01-24.
            if (_streak.value > 0) {
                _firstCheckInDate.value =
                    records
                        .map { it.ymd }
                        .distinct()
                        .sortedDescending()
                        .getOrNull(_streak.value - 1) ?: ""
            } else {
                _firstCheckInDate.value = ""
            }
        }
    }

    fun setMonth(date: Long) {
        _currentMonthDate.value = date
    }

    fun setSelectedDate(date: Long) {
        _selectedDate.value = date
    }

    fun nextMonth() {
        // Calendar.add clamps the day of the month. January 31 becomes the last day of February,
        // so the later months keep that day.
        val cal = Calendar.getInstance().apply { timeInMillis = _currentMonthDate.value }
        cal.add(Calendar.MONTH, 1)
        _currentMonthDate.value = cal.timeInMillis
    }

    fun prevMonth() {
        val cal = Calendar.getInstance().apply { timeInMillis = _currentMonthDate.value }
        cal.add(Calendar.MONTH, -1)
        _currentMonthDate.value = cal.timeInMillis
    }

    fun findCurrentIndex(date: Long): Int {
        val target = Calendar.getInstance().apply {
            timeInMillis = date
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The target is normalized exactly like the list entries, so the millisecond values can
        // match. A date outside 1970–2100 is not found and falls back to index 0, which is January
        // 1970.
        val index = yearMonthList.indexOf(target.timeInMillis)
        return if (index >= 0) index else 0
    }
}
