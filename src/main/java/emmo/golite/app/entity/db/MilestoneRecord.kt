/*
 * Stores weight-loss milestones as ObjectBox entities, each with a start and end timestamp and
 * start and target weights in kilograms. Companion helpers store, list and delete records. The
 * ongoing and UUID lookups use a query filter that runs in Kotlin, so each call loads and checks
 * every stored record.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.database.ObjectBox
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.query.Query
import java.util.UUID

/**
 * 里程碑表
 */
@Entity
data class MilestoneRecord(
    @Id var id: Long = 0L,
    /** 创建时间（毫秒时间戳） */
    val createdAt: Long = System.currentTimeMillis(),
    /** 开始时间（毫秒时间戳） */
    val startDate: Long = System.currentTimeMillis(),
    /** 结束时间（毫秒时间戳） */
    val endDate: Long = System.currentTimeMillis(),
    /** 开始体重（千克） */
    val startWeightKG: Double = 0.0,
    /** 目标体重（千克） */
    val targetWeightKG: Double = 0.0,
    /** 更新时间（毫秒时间戳） */
    val updatedAt: Long = System.currentTimeMillis(),
    /** UUID */
    val uuid: String = UUID.randomUUID().toString()
) {
    companion object {
        fun getBox(): Box<MilestoneRecord> {
            return ObjectBox.store.boxFor(MilestoneRecord::class.java)
        }

        fun addOrUpdate(record: MilestoneRecord): Long {
            val box = getBox()
            return box.put(record)
        }

        fun getAll(): List<MilestoneRecord> {
            return getBox().getAll()
        }

        /** 获取进行中的里程碑记录（基于当前时间判断） */
        fun getOngoingRecord(): MilestoneRecord? {
            // Both ends of the window are inclusive, so a record with endDate equal to now still
            // counts. If windows overlap, the first record the query returns is chosen.
            val now = System.currentTimeMillis()
            val query: Query<MilestoneRecord> = getBox().query()
                .filter { record: MilestoneRecord ->
                    record.startDate <= now && record.endDate >= now
                }
                .build()
            val list = query.find()
            // Closing the query releases its native resources once the list is in hand.
            query.close()
            return list.firstOrNull()
        }

        fun delete(record: MilestoneRecord) {
            getBox().remove(record)
        }

        /** 通过 UUID 查找现有记录 */
        fun getByUuid(uuid: String): MilestoneRecord? {
            // The match is done in memory rather than as an indexed condition. If duplicate UUIDs
            // exist, only the first is returned.
            val query: Query<MilestoneRecord> = getBox().query()
                .filter { record: MilestoneRecord ->
                    record.uuid == uuid
                }
                .build()
            val list = query.find()
            query.close()
            return list.firstOrNull()
        }
    }
}
