/*
 * Stores weight entries as an ObjectBox entity and keeps their reads and writes in the companion
 * object. Each lookup takes the box from ObjectBox.store, builds a query on the date field, reads
 * the results and closes the query before returning them. Day and month lookups widen a timestamp
 * to calendar bounds through DateUtils. The week lookup combines seven per-day lookups with the
 * latest earlier record into a WeekRecord.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.WeekDayRecord
import emmo.golite.app.entity.WeekRecord
import emmo.golite.app.utils.WeightDiffUtils
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils

import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.util.UUID

/**
 * Each default that reads the clock calls it separately, so createdAt, date, updatedAt and the
 * sync times of a new record can differ by a few milliseconds. ymd comes from the clock, not from
 * date, so a record built with another date keeps today's ymd unless ymd is passed too. An id of 0
 * marks a record not yet stored.
 */
@Entity
data class WeightRecord(
    @Id var id: Long = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val date: Long = System.currentTimeMillis(),
    val hasSynced: Boolean = false,
    val hkUUID: String = UUID.randomUUID().toString(),
    val source: String = "",
    val sourceBundleIdentifier: String = "",
    val sourceDes: String = "",
    val syncAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val uuid: String = UUID.randomUUID().toString(),
    val ymd: String = System.currentTimeMillis().toYmd(),
    val morningValue: Double = 0.00,
    val morningSyncedAt: Long = System.currentTimeMillis(),
    val hasSyncedMorning: Boolean = false,
    val eveningValue: Double = 0.00,
    val eveningSyncedAt: Long = System.currentTimeMillis(),
    val hasSyncedEvening: Boolean = false,
    val bfpValue: Double = 0.0,
    val note: String = ""
) {

    companion object {
        /** The same box as getBox(), for callers that read it as a property. */
        val box: Box<WeightRecord> @JvmName("box") get() = getBox()

        fun getBox(): Box<WeightRecord> = ObjectBox.store.boxFor(WeightRecord::class.java)

        /**
         * ObjectBox inserts the record and assigns a new id when id is 0, and otherwise overwrites
         * the stored record with that id. Either way the returned value is the record's id.
         */
        fun addOrUpdate(record: WeightRecord): Long = getBox().put(record)

        fun getTodayRecord(): WeightRecord? {
            val query = getBox().query(WeightRecord_.date.between(DateUtils.todayTime, DateUtils.todayEndTime)).build()
            val items = query.find()
            query.close()
            return items.firstOrNull()
        }

        fun getNewestRecord(): WeightRecord? {
            val query = getBox().query().orderDesc(WeightRecord_.date).build()
            val items = query.find()
            query.close()
            return items.firstOrNull()
        }

        fun delete(record: WeightRecord) {
            getBox().remove(record)
        }

        fun getDayRecordByTime(time: Long): WeightRecord? {
            val query = getBox().query(WeightRecord_.date.between(DateUtils.getDayStartByTime(time), DateUtils.getDayEndByTime(time))).build()
            val items = query.find()
            query.close()
            return items.firstOrNull()
        }

        fun getMonthRecordByTime(time: Long): List<WeightRecord> {
            val query = getBox().query(WeightRecord_.date.between(DateUtils.getMonthStartByTime(time), DateUtils.getMonthEndByTime(time))).order(WeightRecord_.date).build()
            val items = query.find()
            query.close()
            return items
        }

        fun getAllRecordsDes(): List<WeightRecord> {
            val query = getBox().query().orderDesc(WeightRecord_.date).build()
            val items = query.find()
            query.close()
            return items
        }

        fun getAllRecords(): List<WeightRecord> {
            val query = getBox().query().order(WeightRecord_.date).build()
            val items = query.find()
            query.close()
            return items
        }

        fun getNearestRecords(days: Int): List<WeightRecord> {
            val endTime = DateUtils.getDayEndByTime(System.currentTimeMillis())
            // For days = 7 the window runs from six days before today through the end of today,
            // and results come newest first.
            val startTime = DateUtils.getDayTimeWithOffset(endTime, -(days - 1))
            val query = getBox().query(WeightRecord_.date.between(startTime, endTime)).orderDesc(WeightRecord_.date).build()
            val items = query.find()
            query.close()
            return items
        }

        fun getWeekRecordByTime(startTimestamp: Long): WeekRecord {
            val weekDayRecords = mutableListOf<WeekDayRecord>()
            var recentRecord: WeightRecord? = null
            // Both branches list seven days in order, and each day runs its own query.
            if (AppConfigProvider.appConfig.weekStartType == WeekStartType.MONDAY) {
                for (dayOffset in 0..6) {
                    // Calendar-day steps, for example dayOffset 3 gives the start of the day three
                    // days later. getDayRecordByTime then widens each dayTime to its own calendar
                    // day.
                    val dayTime = DateUtils.getDayTimeWithOffset(startTimestamp, dayOffset)
                    weekDayRecords.add(WeekDayRecord(dayTime, getDayRecordByTime(dayTime)))
                }
                recentRecord = getRecentRecordBefore(startTimestamp)
            } else {
                // Weeks not starting on Monday begin one day before startTimestamp
                for (dayOffset in -1..5) {
                    val dayTime = DateUtils.getDayTimeWithOffset(startTimestamp, dayOffset)
                    weekDayRecords.add(WeekDayRecord(dayTime, getDayRecordByTime(dayTime)))
                }
                // The earlier record is looked up before the first listed day, not before
                // startTimestamp, so it never falls inside the listed week.
                recentRecord = getRecentRecordBefore(DateUtils.getDayTimeWithOffset(startTimestamp, -1))
            }
            return WeekRecord(recentRecord, weekDayRecords)
        }

        fun getRecentRecordBefore(timestamp: Long): WeightRecord? {
            // The bound is the start of the given day, so records from that same day are left out.
            // For example, a timestamp at 18:00 only matches records dated before 00:00 of that
            // day.
            val query = getBox().query(WeightRecord_.date.less(DateUtils.getDayStartByTime(timestamp))).orderDesc(WeightRecord_.date).build()
            val item = query.findFirst()
            query.close()
            return item
        }

        fun getRecentRecord(timestamp: Long): WeightRecord? {
            // Unlike getRecentRecordBefore, the bound is the exact timestamp, so an earlier record
            // on the same day counts.
            val query = getBox().query(WeightRecord_.date.less(timestamp)).orderDesc(WeightRecord_.date).build()
            val item = query.findFirst()
            query.close()
            return item
        }
        
        fun getRecentDiff(weightRecord: WeightRecord): Double {
            // Compares against the latest record from an earlier day. recentRecord is null when no
            // such record exists and is passed to WeightDiffUtils as it is.
            val recentRecord = getRecentRecordBefore(weightRecord.date)
            return WeightDiffUtils.getWeightDiff(weightRecord, recentRecord)
        }

    }
}
