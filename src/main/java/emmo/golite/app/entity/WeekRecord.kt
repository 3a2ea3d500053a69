/*
 * Bundles per-day entries with a separate last WeightRecord, which may be null.
 */
package emmo.golite.app.entity

import emmo.golite.app.entity.db.WeightRecord

data class WeekRecord(
    val lastRecord: WeightRecord?,
    val dayRecordList: List<WeekDayRecord>
) {
}
