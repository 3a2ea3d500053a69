package emmo.golite.app.constant

import emmo.golite.app.entity.WeekDayRecord
import emmo.golite.app.entity.WeekRecord
import emmo.golite.app.entity.db.WeightRecord

/**
 * Each read of mockWeekRecord builds a fresh WeekRecord of seven days starting now. Day i is now +
 * 86,400,000 × i ms (i = 0..6), and the L suffix keeps the product a Long. Only day 1 sets a weight
 * (morning, 120.0).
 */
object MockData {
    /**
     * 假数据
     */
    val mockWeekRecord
        get() = WeekRecord(
            lastRecord = WeightRecord(),
            dayRecordList = mutableListOf(
                WeekDayRecord(
                    System.currentTimeMillis(),
                    WeightRecord(),
                ),
                WeekDayRecord(
                    System.currentTimeMillis() + 1000 * 60 * 60 * 24L,
                    WeightRecord(
                        morningValue = 120.0
                    ),
                ),
                WeekDayRecord(
                    System.currentTimeMillis() + 1000 * 60 * 60 * 24L * 2,
                    WeightRecord(),
                ),
                WeekDayRecord(
                    System.currentTimeMillis() + 1000 * 60 * 60 * 24L * 3,
                    WeightRecord(),
                ),
                WeekDayRecord(
                    System.currentTimeMillis() + 1000 * 60 * 60 * 24L * 4,
                    WeightRecord(),
                ),
                WeekDayRecord(
                    System.currentTimeMillis() + 1000 * 60 * 60 * 24L * 5,
                    WeightRecord(),
                ),
                WeekDayRecord(
                    System.currentTimeMillis() + 1000 * 60 * 60 * 24L * 6,
                    WeightRecord(),
                ),
            )
        )
}
