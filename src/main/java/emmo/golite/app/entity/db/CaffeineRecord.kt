/*
 * Stores caffeine intake entries (a volume with a timestamp, a day string and sync metadata) as an
 * ObjectBox entity and offers static helpers to save, delete and read them. Each read helper
 * builds a query on the shared store's box, runs it into a list, closes it and returns the records
 * newest first by date.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.database.ObjectBox
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.query.Query
import java.util.UUID

/**
 * The defaults are evaluated separately at construction, so the timestamps can differ by a few
 * milliseconds, and hkUUID and uuid get two independent random values; id 0 lets ObjectBox assign
 * a new id on put.
 */
@Entity
data class CaffeineRecord(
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
    val volume: Double = 0.0,
) {
    companion object {
        /**
         * Looked up again from the shared store on every access rather than cached in a field.
         */
        val box: Box<CaffeineRecord>
            get() = ObjectBox.store.boxFor(CaffeineRecord::class.java)

        /**
         * ObjectBox inserts when id is 0 and updates the stored object otherwise, returning the
         * record's id in both cases.
         */
        fun addOrUpdate(record: CaffeineRecord): Long {
            return box.put(record)
        }

        /**
         * Matches records whose date lies between the start and end that DateUtils computes for
         * the day containing time.
         */
        fun getDayRecordByTime(time: Long): List<CaffeineRecord> {
            val query: Query<CaffeineRecord> = box.query(
                CaffeineRecord_.date.between(
                    DateUtils.getDayStartByTime(time),
                    DateUtils.getDayEndByTime(time)
                )
            )
                .orderDesc(CaffeineRecord_.date)
                .build()
            val list = query.find()
            // The results are already in the list, so closing the query here frees its resources
            // without affecting the returned data.
            query.close()
            return list
        }

        fun getMonthRecordByTime(time: Long): List<CaffeineRecord> {
            val query: Query<CaffeineRecord> = box.query(
                CaffeineRecord_.date.between(
                    DateUtils.getMonthStartByTime(time),
                    DateUtils.getMonthEndByTime(time)
                )
            )
                .orderDesc(CaffeineRecord_.date)
                .build()
            val list = query.find()
            query.close()
            return list
        }

        /**
         * The window ends at the end of today and starts from DateUtils shifting that moment by
         * days - 1 days, so days = 7 passes an offset of -6.
         */
        fun getNearestRecordList(days: Int): List<CaffeineRecord> {
            val nowTime = DateUtils.getDayEndByTime(System.currentTimeMillis())
            val query: Query<CaffeineRecord> = box.query(
                CaffeineRecord_.date.between(
                    DateUtils.getDayTimeWithOffset(nowTime, -(days - 1)),
                    nowTime
                )
            )
                .orderDesc(CaffeineRecord_.date)
                .build()
            val list = query.find()
            query.close()
            return list
        }

        fun getAllRecords(): List<CaffeineRecord> {
            val query: Query<CaffeineRecord> = box.query().orderDesc(CaffeineRecord_.date).build()
            val list = query.find()
            query.close()
            return list
        }

        /**
         * Removes by the record's id.
         */
        fun delete(record: CaffeineRecord) {
            box.remove(record)
        }
    }
}
