/*
 * Stores body-circumference measurements in ObjectBox and reads them back as lists. Every read
 * builds a query, runs find, closes the query and then returns the results, so no query stays open
 * after a call. Records are tied to a body part by a lowercase string, and the methods that take
 * an enum lowercase its name to match. Results of the date-range methods depend on the bounds that
 * DateUtils computes from the given time.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.constant.CircumferencePart
import emmo.golite.app.database.ObjectBox
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.query.QueryBuilder
import java.util.UUID

@Entity
data class CircumferenceRecord(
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
    val part: String = "chest",
    val valueCM: Double = 0.0
) {
    companion object {
        /**
         * This is re-fetched from the shared store on every access, so the store must already be
         * open before any companion method runs.
         */
        val box: Box<CircumferenceRecord>
            get() = ObjectBox.store.boxFor(CircumferenceRecord::class.java)

        /**
         * ObjectBox inserts when id is 0 and overwrites the stored row otherwise; the returned
         * value is the record's id.
         */
        fun addOrUpdate(record: CircumferenceRecord): Long {
            return box.put(record)
        }

        fun delete(record: CircumferenceRecord) {
            box.remove(record)
        }

        /**
         * The part must be given in its stored lowercase form, such as "chest"; a different case
         * matches no rows.
         */
        fun getAllRecords(part: String): List<CircumferenceRecord> {
            val query = box.query(CircumferenceRecord_.part.equal(part))
                .apply {
                    order(CircumferenceRecord_.date, QueryBuilder.DESCENDING)
                }
                .build()
            val records = query.find()
            // Closing frees the query's native resources; the list that find returned stays usable
            // afterwards.
            query.close()
            return records
        }

        fun getAllRecords(): List<CircumferenceRecord> {
            val query = box.query().apply {
                order(CircumferenceRecord_.date, QueryBuilder.DESCENDING)
            }.build()
            val records = query.find()
            query.close()
            return records
        }

        /**
         * ObjectBox's between includes both bounds, so records stamped exactly at the day start or
         * day end are included.
         */
        fun getDayRecordByTime(time: Long): List<CircumferenceRecord> {
            val query = box.query(
                CircumferenceRecord_.date.between(
                    DateUtils.getDayStartByTime(time),
                    DateUtils.getDayEndByTime(time)
                )
            )
                .apply {
                    order(CircumferenceRecord_.date)
                }.build()
            val records = query.find()
            query.close()
            return records
        }

        fun getMonthRecordByTime(time: Long): List<CircumferenceRecord> {
            val query = box.query(
                CircumferenceRecord_.date.between(
                    DateUtils.getMonthStartByTime(time),
                    DateUtils.getMonthEndByTime(time)
                )
            )
                .apply {
                    order(CircumferenceRecord_.date)
                }.build()
            val records = query.find()
            query.close()
            return records
        }

        fun getNearestRecords(days: Int): List<CircumferenceRecord> {
            val endDate = DateUtils.getDayEndByTime(System.currentTimeMillis())
            // For days = 7 the offset is -6, so together with the end-of-day bound the window
            // spans seven calendar days, counting today.
            val startDate = DateUtils.getDayTimeWithOffset(endDate, -(days - 1))
            val query = box.query(CircumferenceRecord_.date.between(startDate, endDate)).apply {
                order(CircumferenceRecord_.date, QueryBuilder.DESCENDING)
            }.build()
            val records = query.find()
            query.close()
            return records
        }

        /**
         * The enum name is lowercased to match stored values, so CHEST looks for "chest".
         */
        fun getNewestRecord(part: CircumferencePart): CircumferenceRecord? {
            val query = box.query(CircumferenceRecord_.part.equal(part.name.lowercase()))
                .apply {
                    order(CircumferenceRecord_.date, QueryBuilder.DESCENDING)
                }.build()
            val records = query.find()
            query.close()
            // The list is sorted newest first, so the first element is the latest record; returns
            // null if that part has none.
            return records.firstOrNull()
        }
    }

    fun getDisplayValue(): String {
        // Rounds to two places, for example 85.456 gives "85.46"; format uses the default locale,
        // so the decimal separator may be a comma.
        return valueCM.let { "%.2f".format(it) }
    }

    fun getPartEnum(): CircumferencePart {
        // Falls back to CHEST for any unknown part string, which matches the "chest" default in
        // the constructor.
        return CircumferencePart.entries.firstOrNull { it.name.lowercase() == part }
            ?: CircumferencePart.CHEST
    }
}
