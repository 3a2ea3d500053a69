/*
 * Stores chat messages in ObjectBox and offers static helpers to add, edit, soft-delete and read
 * them. Each message is tied to one AIChatRoom through the room relation. addMessage and
 * updateMessage also bump that room's lastUpdated and save the room, which keeps room lists
 * ordered by recent activity. Deleting only sets isDelete, and every read query filters on that
 * flag and on roomId.
 */
package emmo.golite.app.entity.db

import com.alibaba.fastjson.annotation.JSONField
import emmo.golite.app.database.ObjectBox
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne
import java.util.UUID

@Entity
data class AIChatMessage(
    @Id
    var id: Long = 0,
    var text: String = "",
    var isMe: Boolean = false,
    var date: Long = System.currentTimeMillis(),
    val uuid: String = UUID.randomUUID().toString(),
    var isDelete: Boolean = false,
    var roomId: Long = 0,
) {
    companion object {
        fun getBox(): Box<AIChatMessage> = ObjectBox.store.boxFor(AIChatMessage::class.java)

        // 插入消息
        fun addMessage(
            text: String,
            isMe: Boolean,
            toRoom: AIChatRoom,
            date: Long = System.currentTimeMillis(),
            uuid: String? = null
        ): AIChatMessage {
            // A null uuid falls back to the constructor default, a fresh random UUID; a given uuid
            // is kept, so a caller can store a message under a known identity.
            val message = if (uuid != null) AIChatMessage(text = text, isMe = isMe, date = date, uuid = uuid)
                         else AIChatMessage(text = text, isMe = isMe, date = date)
            message.room.target = toRoom
            // The room is saved with a new lastUpdated, so AIChatRoom.fetchLatestRoom and
            // fetchRooms rank it first after this message.
            toRoom.lastUpdated = System.currentTimeMillis()
            AIChatRoom.getBox().put(toRoom)
            // put on an entity with id 0 inserts it and returns the assigned id; storing it back
            // makes later updateMessage or deleteMessage calls overwrite this row rather than
            // insert another.
            message.id = getBox().put(message)
            return message
        }

        // 更新消息
        fun updateMessage(message: AIChatMessage, newText: String): Boolean {
            message.text = newText
            // target is null when the message has no room set; then only the message is saved and
            // no room's lastUpdated changes.
            val room = message.room.target
            room?.let {
                it.lastUpdated = System.currentTimeMillis()
                AIChatRoom.getBox().put(it)
            }
            getBox().put(message)
            return true
        }

        // 删除消息
        fun deleteMessage(message: AIChatMessage): Boolean {
            // The row stays stored, but the fetch helpers below skip it because they all require
            // isDelete to be false; the room's lastUpdated is not touched.
            message.isDelete = true
            getBox().put(message)
            return true
        }

        // 获取消息
        fun fetchMessages(room: AIChatRoom): List<AIChatMessage> {
            // Matches on roomId, the stored id behind the room relation, and sorts by date
            // ascending, so the list reads oldest to newest.
            val query = getBox()
                .query(
                    AIChatMessage_.isDelete.equal(false)
                        .and(AIChatMessage_.roomId.equal(room.id))
                )
                .order(AIChatMessage_.date)
                .build()
            val list = query.find()
            // Queries hold native resources, so each one is closed as soon as its result is read.
            query.close()
            return list
        }

        // 获取首条消息
        fun fetchFirstMessage(room: AIChatRoom): AIChatMessage? {
            val query = getBox()
                .query(
                    AIChatMessage_.isDelete.equal(false)
                        .and(AIChatMessage_.roomId.equal(room.id))
                )
                .order(AIChatMessage_.date)
                .build()
            // With ascending date order the first result is the earliest live message, or null if
            // the room has none.
            val message = query.findFirst()
            query.close()
            return message
        }

        // 获取最后一条消息
        fun fetchLastMessage(room: AIChatRoom): AIChatMessage? {
            val query = getBox()
                .query(
                    AIChatMessage_.isDelete.equal(false)
                        .and(AIChatMessage_.roomId.equal(room.id))
                )
                .orderDesc(AIChatMessage_.date)
                .build()
            // Descending date order makes findFirst return the newest live message.
            val message = query.findFirst()
            query.close()
            return message
        }
    }

    /**
     * Kept out of fastjson serialization, so JSON for a message carries roomId rather than the
     * relation object.
     */
    @JSONField(serialize = false, deserialize = false)
    @JvmField
    var room: ToOne<AIChatRoom> = ToOne(this, AIChatMessage_.room)

    /** Set by ObjectBox's cursor when it reads the entity; the relations resolve through it. */
    @JvmField
    @Transient
    var __boxStore: io.objectbox.BoxStore? = null
}
