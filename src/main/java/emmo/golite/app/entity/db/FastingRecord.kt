/*
 * Defines a stored fasting record and helpers to save it and to load one calendar month of
 * records. Each timestamp field defaults to the time the object is built, and both UUID fields
 * default to random values. Writes go through put, and reads query the records whose startDate
 * falls in the month of a given time, with the newest date first.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.database.ObjectBox
import emmo.golite.base.extensions.toYmd
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.Calendar
import java.util.UUID

/**
 * 空腹记录
 */
@Entity
data class FastingRecord(
    @Id
    var id: Long = 0,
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
    // 自定义扩展字段
    val startDate: Long = System.currentTimeMillis(),
    val endDate: Long = System.currentTimeMillis(),
    val feel: Int = 0,
    val note: String = ""
){

    companion object {
        /** The same box as getBox(), for callers that read it as a property. */
        val box: Box<FastingRecord> @JvmName("box") get() = getBox()


        fun getBox(): Box<FastingRecord> {
            return ObjectBox.store.boxFor(FastingRecord::class.java)
        }

        fun addOrUpdate(record: FastingRecord): Long{
            // put assigns a new id when id is 0, otherwise it overwrites that id, and it returns
            // the id either way.
            return getBox().put(record)
        }

        fun getRecordByMonth(time: Long): List<FastingRecord> {
            // 当月第一天零点
            val monthStart = Calendar.getInstance().apply {
                // Calendar.getInstance uses the device's default time zone, so month bounds are
                // local midnights.
                timeInMillis = time
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            // 下个月第一天零点
            val nextMonthStart = Calendar.getInstance().apply {
                timeInMillis = time
                // A time on the 31st becomes a valid day in the next month, and December becomes
                // January of the next year, before the day is set to 1.
                add(Calendar.MONTH, 1)
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            // between includes both bounds, so subtracting 1 keeps records starting exactly at the
            // next month's midnight out. It filters on startDate but sorts on date.
            return getBox()
                .query()
                .orderDesc(FastingRecord_.date)
                .between(FastingRecord_.startDate, monthStart, nextMonthStart - 1)
                .build().use { it.find() }
        }
    }
}
