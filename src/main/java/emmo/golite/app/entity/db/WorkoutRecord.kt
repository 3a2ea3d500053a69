/*
 * Stores workout sessions as ObjectBox entities and reads them back by calendar day or month. Each
 * record holds its timing, source and sync fields, an activity type code and the results. The
 * companion object fetches the entity's box from ObjectBox.store on every access and wraps put,
 * remove and date-range queries. Each query filters on date between bounds from DateUtils, then
 * closes before returning its list.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.WorkoutItem
import emmo.golite.app.entity.workoutItems
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.UUID

@Entity
class WorkoutRecord(
    @Id
    var id: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),//数据创建时间戳
    val date: Long = System.currentTimeMillis(),//该条锻炼数据开始时间
    val hasSynced: Boolean = false,//是否同步到HK
    val hkUUID: String = UUID.randomUUID().toString(),
    val source: String = "",//数据来源，如果是hk的就是hk，自己创建就是app
    val sourceBundleIdentifier: String = "",//hk定义数据来源
    val sourceDes: String = "",//用于展示的数据来源如whoop/hk
    val syncAt: Long = System.currentTimeMillis(),//同步到hk时间
    val updatedAt: Long = System.currentTimeMillis(),//数据修改日期
    val uuid: String = UUID.randomUUID().toString(),//用于业务的唯一id
    val ymd: String = System.currentTimeMillis().toYmd(),//主要用户列表map的key
    val activityTypeRaw: Int = 0, //运动类型
    val aiComment: String = "",//总结
    val aiScore: Int = 0,//评分
    val calorie: Int = 0, //卡路里
    val calorieSource: String = "unknown", //卡路里来源
    val detail: String = "",//详情
    val distance: Double = 0.0,
    val duration: Double = 0.0,//分钟
    val name: String = ""
) {
    /**
     * Matches activityTypeRaw against the type of each entry in workoutItems and returns the first
     * match, or null when none matches.
     */
    val workoutItem: WorkoutItem?
        get() = workoutItems.firstOrNull { it.type == activityTypeRaw }

    companion object {
        val box: Box<WorkoutRecord>
            get() = ObjectBox.store.boxFor(WorkoutRecord::class.java)

        /**
         * With id 0, ObjectBox inserts a new row and assigns an id; otherwise it overwrites the
         * row with that id.
         */
        fun addOrUpdate(record: WorkoutRecord) = box.put(record)

        fun delete(record: WorkoutRecord) = box.remove(record)

        /**
         * Both bounds come from the day that contains time, so any moment on that day returns the
         * same records.
         */
        fun getDayRecordByTime(time: Long): MutableList<WorkoutRecord> {
            val query =
                box.query(
                    WorkoutRecord_.date.between(
                        DateUtils.getDayStartByTime(time),
                        DateUtils.getDayEndByTime(time)
                    )
                ).build()
            val list = query.find()
            // Closing releases the query's resources; the list found above stays usable.
            query.close()
            return list
        }

        /**
         * Results are sorted newest first by date.
         */
        fun getMonthRecordByTime(time: Long): MutableList<WorkoutRecord> {
            val query =
                box.query(
                    WorkoutRecord_.date.between(
                        DateUtils.getMonthStartByTime(time),
                        DateUtils.getMonthEndByTime(time)
                    )
                ).orderDesc(WorkoutRecord_.date)
                    .build()
            val list = query.find()
            query.close()
            return list
        }
    }
}
