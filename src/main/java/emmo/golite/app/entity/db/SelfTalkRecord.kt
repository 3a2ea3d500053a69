/*
 * Keeps self-talk notes in ObjectBox with soft deletion: removing a note rewrites it with isDelete
 * set and a fresh updatedAt, and every read query skips such rows. Companion helpers create notes,
 * read the newest or all of them, count live ones, and cap new notes at 50 unless F.isVip()
 * returns true.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.F
import emmo.golite.app.database.ObjectBox
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.UUID

@Entity
data class SelfTalkRecord(
    @Id
    var id: Long = 0L,
    val text: String = "",//记录内容
    val colorHex: String = "",
    val createdAt: Long = System.currentTimeMillis(),//创建时间
    val uuid: String = UUID.randomUUID().toString(),//UUID id
    val updatedAt : Long = System.currentTimeMillis(),//更新时间
    val isDelete: Boolean = false,//是否删除 false 未
) {
    companion object {

        val box: Box<SelfTalkRecord>
            get() = ObjectBox.store.boxFor(SelfTalkRecord::class.java)

        fun addTalkRecord(text: String, colorHex: String) : Long {

            // Id 0 makes put insert a new row; the returned value is the id it assigns.
            val record = SelfTalkRecord(
                id = 0L,
                text = text,
                createdAt = System.currentTimeMillis(),
                uuid = UUID.randomUUID().toString(),
                updatedAt = System.currentTimeMillis(),
                isDelete = false,
                colorHex = colorHex
            )
           return  box.put(record)
        }

        // 获取最后一条记录
        fun fetchLastSelfTalkRecord(): SelfTalkRecord? {
            // Newest live note comes first, so findFirst gives the latest note, or null when none
            // exist.
            val query = box.query().equal(SelfTalkRecord_.isDelete, false).orderDesc(SelfTalkRecord_.createdAt).build()
            val lastRecord = query.findFirst()
            query.close()
            return lastRecord
        }

        // 获取所有记录
        fun getAllRecords(): List<SelfTalkRecord> {
            // Oldest first; an empty list when no live notes exist.
            val query = box.query().equal(SelfTalkRecord_.isDelete, false).order(SelfTalkRecord_.createdAt).build()
            val records = query.find()
            query.close()
            return records
        }

        // 删除一条记录
        fun removeTalkRecord(record: SelfTalkRecord) {
            // The copy keeps the id, so put overwrites the same row instead of adding one.
            val newRecord = record.copy(updatedAt = System.currentTimeMillis(), isDelete = true)
            box.put(newRecord)
        }

        fun removeAllTalkRecords() {
          val records =  getAllRecords()
            if (records.isNotEmpty()) {
                // Each copy reads the clock itself, so updatedAt may differ slightly between
                // notes.
                val newRecords = records.map { it.copy(updatedAt = System.currentTimeMillis(), isDelete = true)  }
                box.put(newRecords)
            }
        }

        // 记录条数
        fun selfTalkCount(): Long {
            val query = box.query().equal(SelfTalkRecord_.isDelete, false).build()
            val count = query.count()
            query.close()
            return count
        }

        fun canNext(): Boolean  {

            if (F.isVip()) return true

            // Soft-deleted notes are not counted: 49 live notes return true, 50 return false.
            return selfTalkCount() < 50
        }

    }
}
