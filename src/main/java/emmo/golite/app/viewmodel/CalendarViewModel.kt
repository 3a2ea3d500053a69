/*
 * Keeps calendar screen state as read-only state flows: the chosen month, the active tab and each
 * tab's selection. A fixed list of month-start timestamps maps page indices to months, and
 * findCurrentIndex maps a date back to an index. Setting the current month reloads that month's
 * weight records through a collector started at construction.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.CalendarTabType
import emmo.golite.app.entity.db.WeightRecord
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CalendarViewModel() : ViewModel() {
	/**
	 * Each item is the unix timestamp of the specific year-month,
	 * taken from 1970.1-2100.12
	 */
	val yearMonthList: List<Long> = buildList {
		// Begins at local midnight on day 1 of the current month; the loop then changes only year
		// and month, so each entry is a month's first instant in local time, 131 years × 12 = 1572
		// entries.
		val c = Calendar.getInstance().apply {
			set(Calendar.DATE, 1)
			set(Calendar.HOUR_OF_DAY, 0)
			set(Calendar.MINUTE, 0)
			set(Calendar.SECOND, 0)
			set(Calendar.MILLISECOND, 0)
		}
		for (y in 1970..2100) {
			c.set(Calendar.YEAR, y)
			// Calendar.MONTH is zero-based
			(0..11).forEach {
				c.set(Calendar.MONTH, it)
				add(c.timeInMillis)
			}
		}
	}
	
	private val _currentYearMonthDate = MutableStateFlow(0L)
	val currentYearMonthDate = _currentYearMonthDate.asStateFlow()
	private val _calendarTab = MutableStateFlow(CalendarTabType.Tab1)
	val calendarTab = _calendarTab.asStateFlow()
	private val _tab1SelectType = MutableStateFlow(CalendarTab1Type.Weight)
	val tab1SelectType = _tab1SelectType.asStateFlow()
	private val _tab2SelectType = MutableStateFlow(CalendarTab2Type.Mood)
	val tab2SelectType = _tab2SelectType.asStateFlow()
	
	private val _weightList = MutableStateFlow(emptyList<WeightRecord>())
	val weightList = _weightList.asStateFlow()
	
	fun setCurrentDate(timestamp: Long) {
		_currentYearMonthDate.value = timestamp
	}
	
	fun setCalendarTab(tab: CalendarTabType) {
		_calendarTab.value = tab
	}
	
	fun setTab1SelectType(type: CalendarTab1Type) {
		_tab1SelectType.value = type
	}
	
	fun setTab2SelectType(type: CalendarTab2Type) {
		_tab2SelectType.value = type
	}
	
	init {
		viewModelScope.launch {
			_currentYearMonthDate.collect {
				// Load the weight records of the chosen month
				launch {
					_weightList.value = WeightRecord.getMonthRecordByTime(it)
				}
			}
		}
		
	}
	
	fun setCurrentYearMonthDate(timestamp: Long) {
		_currentYearMonthDate.value = timestamp
	}
	
	fun findCurrentIndex(date: Long): Int {
		val c = Calendar.getInstance().apply {
			timeInMillis = date
			set(Calendar.DATE, 1)
			set(Calendar.HOUR_OF_DAY, 0)
			set(Calendar.MINUTE, 0)
			set(Calendar.SECOND, 0)
			set(Calendar.MILLISECOND, 0)
		}
		// Normalises the date the same way as the list entries so an exact match can be found; a
		// date outside 1970–2100 gives -1, which becomes index 0.
		return yearMonthList.indexOf(c.timeInMillis).coerceAtLeast(0)
	}
	
}
