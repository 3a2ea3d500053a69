/*
 * Holds the chart's selected time range and exposes weight, water and body-fat record lists as
 * StateFlows for the UI to collect. Choosing a preset range with setChartRange, or custom dates
 * with setCustomDates, writes a new Selection. Two coroutines started in init react to each
 * Selection and reload the record lists. The body-fat coroutine also reacts to the
 * include-estimated flag. The public list setters write to the same flows, so the next Selection
 * change overwrites whatever they set.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import emmo.golite.app.constant.ChartRange
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.utils.ChartDateRange
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ChartViewModel(
    val isPreview: Boolean = false
): ViewModel() {
    private val _currentChartRange = MutableStateFlow(ChartRange.Nearly7) // 默认为近7天
    val currentChartRange = _currentChartRange.asStateFlow()

    /**
     * Carries the dates along with the range because StateFlow skips equal values. Two different
     * custom date ranges must therefore differ as Selection values, or the second one would not
     * trigger a reload.
     */
    private val selection = MutableStateFlow(Selection(ChartRange.Nearly7))

    private val _customDates = MutableStateFlow<ChartDateRange?>(null)
    val customDates: StateFlow<ChartDateRange?> = _customDates.asStateFlow()

    private val _showCustomTime = MutableStateFlow(false)
    val showCustomTime: StateFlow<Boolean> = _showCustomTime.asStateFlow()

    fun openCustomTime() {
        _showCustomTime.value = true
    }

    fun closeCustomTime() {
        _showCustomTime.value = false
    }

    /**
     * Gives the date range the custom picker starts from, based on the current range. With
     * Nearly30, days is 30, so the result runs from today minus 29 days through today, which is 30
     * days inclusive. All yields today only.
     */
    fun initialCustomDates(today: LocalDate = LocalDate.now()): ChartDateRange {
        val current = _currentChartRange.value
        val days = when (current) {
            ChartRange.Nearly7 -> 7L
            ChartRange.Nearly30 -> 30L
            ChartRange.Nearly90 -> 90L
            ChartRange.All -> 1L
            // Returns the stored custom dates if there are any, otherwise a single-day range of
            // today.
            ChartRange.Custom -> return _customDates.value ?: ChartDateRange(today, today)
        }
        return ChartDateRange(today.minusDays(days - 1), today)
    }

    fun setCustomDates(dates: ChartDateRange) {
        // Normalizing first means the stored dates and the Selection hold the same value.
        val normalized = ChartDateRange.normalized(dates.start, dates.end)
        _customDates.value = normalized
        _currentChartRange.value = ChartRange.Custom
        // The Selection is built with non-null dates here. This is the only place a Custom
        // Selection is created, which the !! in init relies on.
        selection.value = Selection(ChartRange.Custom, normalized)
        closeCustomTime()
    }


    fun setChartRange(chartRange: ChartRange) {
        // Custom is ignored here because it needs dates; setCustomDates is the way to select it.
        if (chartRange == ChartRange.Custom) return
        _currentChartRange.value = chartRange
        selection.value = Selection(chartRange)
    }

    private data class Selection(
        val range: ChartRange,
        val dates: ChartDateRange? = null
    )

    /**
     * Replaces the list directly, without going through selection; the next Selection emission
     * overwrites it.
     */
    fun setWeightList(list: List<WeightRecord>) {
        _weightList.value = list
    }

    fun setWaterList(list: Map<String, List<WaterRecord>>) {
        _waterList.value = list
    }

    fun setBodyFatList(list: List<WeightRecord>) {
        _bodyFatList.value = list
    }

    private val _weightList = MutableStateFlow<List<WeightRecord>>(emptyList())
    val weightList: StateFlow<List<WeightRecord>> = _weightList.asStateFlow()

    private val _waterList = MutableStateFlow<Map<String, List<WaterRecord>>>(emptyMap())
    val waterList: StateFlow<Map<String, List<WaterRecord>>> = _waterList.asStateFlow()

    private val _bodyFatList = MutableStateFlow<List<WeightRecord>>(emptyList())
    val bodyFatList: StateFlow<List<WeightRecord>> = _bodyFatList.asStateFlow()

    private val _includeEstimated = MutableStateFlow(true)
    val includeEstimated: StateFlow<Boolean> = _includeEstimated.asStateFlow()

    init {
        viewModelScope.launch {
            // Also runs once for the initial Nearly7 Selection. Preset ranges take the nearest N
            // records and reverse them. Custom filters all records to those whose date falls
            // inside the stored range.
            selection.collect { s ->
                val range = s.range
                _weightList.value = when (range) {
                    ChartRange.Nearly7 -> WeightRecord.getNearestRecords(7).reversed()
                    ChartRange.Nearly30 -> WeightRecord.getNearestRecords(30).reversed()
                    ChartRange.Nearly90 -> WeightRecord.getNearestRecords(90).reversed()
                    ChartRange.Custom -> {
                        val dates = s.dates!!
                        WeightRecord.getAllRecords().filter { dates.contains(it.date) }
                    }

                    ChartRange.All -> WeightRecord.getAllRecords()
                }

                // waterMap
                _waterList.value = when (range) {
                    ChartRange.Nearly7 -> WaterRecord.getNearestRecordList(7).groupBy { it.ymd }
                    ChartRange.Nearly30 -> WaterRecord.getNearestRecordList(30).groupBy { it.ymd }
                    ChartRange.Nearly90 -> WaterRecord.getNearestRecordList(90).groupBy { it.ymd }
                    ChartRange.Custom -> {
                        val dates = s.dates!!
                        WaterRecord.getAllRecords().filter { dates.contains(it.date) }.groupBy { it.ymd }
                    }

                    ChartRange.All -> WaterRecord.getAllRecords().groupBy { it.ymd }
                }.toSortedMap()
            }
        }

        viewModelScope.launch {
            // Re-runs whenever either the Selection or the include flag changes, so toggling the
            // flag reloads the records for the current range.
            combine(selection, _includeEstimated) { s, b -> s to b }
                .collect { (s, include) ->
                    val range = s.range
                    var list = when (range) {
                        ChartRange.Nearly7 -> WeightRecord.getNearestRecords(7).reversed()
                        ChartRange.Nearly30 -> WeightRecord.getNearestRecords(30).reversed()
                        ChartRange.Nearly90 -> WeightRecord.getNearestRecords(90).reversed()
                        ChartRange.Custom -> {
                            val dates = s.dates!!
                            WeightRecord.getAllRecords().filter { dates.contains(it.date) }
                        }
                        ChartRange.All -> WeightRecord.getAllRecords()
                    }
                    if (!include) {
                        // With estimated values excluded, only records with a positive bfpValue
                        // are kept.
                        list = list.filter { it.bfpValue > 0.0 }
                    }
                    _bodyFatList.value = list
                }
        }
    }

    fun setIncludeEstimated(include: Boolean) {
        _includeEstimated.value = include
    }

}
