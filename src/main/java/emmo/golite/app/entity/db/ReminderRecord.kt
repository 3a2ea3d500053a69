/*
 * Stores reminders as ObjectBox entities, with companion helpers that write, remove and list only
 * the enabled ones.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.database.ObjectBox
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.UUID

@Entity
data class ReminderRecord(
    @Id
    var id: Long = 0L,
    val createDate: Long = System.currentTimeMillis(),
    val emoji: String = "",
    val isEnable: Boolean = true,
    val time: Long= System.currentTimeMillis(),
    val title: String = "",
    val updateDate: Long= System.currentTimeMillis(),
    val uuid: String = UUID.randomUUID().toString(),
    val weekdays: String = ""
) {
    companion object {
        /**
         * Looked up from the shared store on each access, so ObjectBox.store must be ready first.
         */
        val box: Box<ReminderRecord>
            get() = ObjectBox.store.boxFor(ReminderRecord::class.java)

        fun addOrUpdate(record: ReminderRecord): Long {
            return box.put(record)
        }

        fun delete(record: ReminderRecord) {
            box.remove(record)
        }

        val openedRecordList: List<ReminderRecord>
            get() {
                    // Only enabled reminders; an empty list when none match.
                    val result: List<ReminderRecord> = box.query(ReminderRecord_.isEnable.equal(true))
                        .build()
                        .use { it.find() }
                    return result
            }
    }
}
