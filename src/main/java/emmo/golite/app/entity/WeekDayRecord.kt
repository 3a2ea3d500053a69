/*
 * Pairs a timestamp with a WeightRecord, which may be null.
 */
package emmo.golite.app.entity

import emmo.golite.app.entity.db.WeightRecord

data class WeekDayRecord(val timestamp: Long, val weightRecord: WeightRecord?) {
}
