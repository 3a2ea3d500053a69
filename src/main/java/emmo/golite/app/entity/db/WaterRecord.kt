/*
 * Stores water-intake records in ObjectBox and reads them back by time window. Each query method
 * filters on the date field with DateUtils bounds for a day, a month or a recent span. It sorts
 * newest first, runs the query once, closes it and returns the list. Writes and deletes go
 * straight through the box.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.database.ObjectBox
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils

import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.util.UUID

/**
 * Every field has a default, so a record built with no arguments takes the current time for
 * createdAt, date, syncAt and updatedAt, and fresh random uuid and hkUUID strings; id 0 marks it
 * as not yet stored.
 */
@Entity
data class WaterRecord(
    @Id
    var id: Long = 0,
    val createdAt: Long = System.currentTimeMillis(),
    // date 表示记录用户喝水的时间戳
    val date: Long = System.currentTimeMillis(),
    // hasSynced 是否已同步
    val hasSynced: Boolean = false,
    // hkUUID HealthKit UUID
    val hkUUID: String = UUID.randomUUID().toString(),
    // source 表示饮水记录的来源
    val source: String = "",
    val sourceBundleIdentifier: String = "",
    // sourceDes 表示饮水记录来源的描述
    val sourceDes: String = "",
    // syncAt 同步时间戳
    val syncAt: Long = System.currentTimeMillis(),
    // updatedAt 更新时间戳
    val updatedAt: Long = System.currentTimeMillis(),
    // uuid 为饮水记录的唯一 ID
    val uuid: String = UUID.randomUUID().toString(),
    // ymd 为日期字符串，默认取当前时间
    val ymd: String = System.currentTimeMillis().toYmd(),
    // volume 表示饮水的容量
    val volume: Double = 0.0,
) {
    companion object {
        /**
         * This is a getter, so the box is fetched from ObjectBox.store on every access, and the
         * store must be open before any method here runs.
         */
        val box: Box<WaterRecord>
            get() = ObjectBox.store.boxFor(WaterRecord::class.java)

        fun addOrUpdate(record: WaterRecord): Long {
            // A record with id 0 is inserted and given a new id, while a nonzero id updates that
            // row; either way the stored id is returned.
            return box.put(record)
        }

        /**
         * 根据时间获取某天的饮水记录
         */
        fun getDayRecordByTime(time: Long): List<WaterRecord> {
            val query = box.query(
                (WaterRecord_.date.between(
                    DateUtils.getDayStartByTime(time),
                    DateUtils.getDayEndByTime(time)
                ))
            ).orderDesc(WaterRecord_.date).build()

            val result = query.find()
            // Closing frees the query's native resources; the list already found stays usable
            // afterwards.
            query.close()
            return result
        }

        /**
         * 根据时间获取某月的饮水记录
         */
        fun getMonthRecordByTime(time: Long): List<WaterRecord> {
            val query = box.query(
                (WaterRecord_.date.between(
                    DateUtils.getMonthStartByTime(time),
                    DateUtils.getMonthEndByTime(time)
                ))
            ).orderDesc(WaterRecord_.date).build()

            val result = query.find()
            query.close()
            return result
        }

        /**
         * 获取最近 days 天（含今天）的饮水记录
         */
        fun getNearestRecordList(days: Int): List<WaterRecord> {
            val endDate = DateUtils.getDayEndByTime(System.currentTimeMillis())
            // Stepping back days - 1 days from the end of today makes today count as one of the
            // days, so days = 7 starts six days before today's end.
            val startDate = DateUtils.getDayTimeWithOffset(endDate, -(days - 1))
            val query = box.query(
                (WaterRecord_.date.between(
                    startDate, endDate
                ))
            ).orderDesc(WaterRecord_.date).build()

            val records = query.find()
            query.close()
            return records
        }

        fun getAllRecords(): List<WaterRecord> {
            val query = box.query()
                .orderDesc(WaterRecord_.date)
                .build()

            val result = query.find()
            query.close()
            return result
        }

        fun delete(record: WaterRecord) {
            // Removal is by the record's id, so a record never stored, with id 0, matches no row.
            box.remove(record)
        }
    }
}
