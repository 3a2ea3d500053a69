/*
 * Stores chat rooms in ObjectBox and offers static helpers to create, look up, list, rename and
 * soft-delete them. Each room has a uuid for lookup, a trainer string for grouping, and a
 * lastUpdated time. List queries and latest-room queries sort on lastUpdated, newest first;
 * AIChatMessage.addMessage and updateMessage also bump it. Deleting only sets isDelete, and every
 * lookup here skips flagged rooms. The messages backlink resolves a room's messages from their
 * room relation.
 */
package emmo.golite.app.entity.db

import com.alibaba.fastjson.annotation.JSONField
import emmo.golite.app.database.ObjectBox
import io.objectbox.Box
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.UUID

@Entity
data class AIChatRoom(
    @Id
    var id: Long = 0,
    var roomName: String = "",
    var trainer: String = "",
    var lastUpdated: Long = System.currentTimeMillis(),
    val uuid: String = UUID.randomUUID().toString(),
    var isDelete: Boolean = false,
) {
    companion object {
        fun getBox(): Box<AIChatRoom> = ObjectBox.store.boxFor(AIChatRoom::class.java)

        // 创建房间
        fun createRoom(roomName: String, trainerRaw: String): AIChatRoom {
            val room = AIChatRoom(
                roomName = roomName,
                trainer = trainerRaw,
                lastUpdated = System.currentTimeMillis()
            )
            // put with id 0 inserts the room and returns the new id. Storing it back lets callers
            // pass this room to AIChatMessage.addMessage and fetchMessages, which match on
            // room.id.
            room.id = getBox().put(room)
            return room
        }

        // 获取房间
        fun fetchRoom(uuid: String): AIChatRoom? {
            // Returns the first match only; both an unknown uuid and one whose room was
            // soft-deleted yield null.
            val query = getBox()
                .query(
                    AIChatRoom_.uuid.equal(uuid)
                        .and(AIChatRoom_.isDelete.equal(false))
                )
                .build()
            val room = query.findFirst()
            query.close()
            return room
        }

        // 获取最后一个房间
        fun fetchLatestRoom(): AIChatRoom? {
            // Descending lastUpdated order returns the room most recently created, renamed or
            // written to through AIChatMessage; the result is null when no live room exists.
            val query = getBox()
                .query(AIChatRoom_.isDelete.equal(false))
                .orderDesc(AIChatRoom_.lastUpdated)
                .build()
            val room = query.findFirst()
            query.close()
            return room
        }

        // 获取最后一个训练师房间
        fun fetchLatestTrainerRoom(trainerRaw: String): AIChatRoom? {
            // Same as fetchLatestRoom, but limited to rooms whose trainer equals trainerRaw as it
            // was passed to createRoom.
            val query = getBox()
                .query(
                    AIChatRoom_.trainer.equal(trainerRaw)
                        .and(AIChatRoom_.isDelete.equal(false))
                )
                .orderDesc(AIChatRoom_.lastUpdated)
                .build()
            val room = query.findFirst()
            query.close()
            return room
        }

        // 获取所有房间
        fun fetchRooms(keyword: String? = null): List<AIChatRoom> {
            // A null or empty keyword lists every live room; otherwise only rooms whose name
            // contains the keyword are listed, so "gym" matches "My gym plan". Both branches share
            // the same descending lastUpdated order.
            val query = (if (keyword.isNullOrEmpty()) {
                getBox()
                    .query(AIChatRoom_.isDelete.equal(false))
            } else {
                getBox()
                    .query(
                        AIChatRoom_.isDelete.equal(false)
                            .and(AIChatRoom_.roomName.contains(keyword))
                    )
            })
                .orderDesc(AIChatRoom_.lastUpdated)
                .build()
            val list = query.find()
            query.close()
            return list
        }

        // 重命名房间
        fun renameRoom(room: AIChatRoom, newName: String): Boolean {
            room.roomName = newName
            // Renaming counts as activity, so the room moves to the top of fetchRooms and
            // fetchLatestRoom.
            room.lastUpdated = System.currentTimeMillis()
            getBox().put(room)
            return true
        }

        // 删除房间(标记已删)
        fun deleteRoom(room: AIChatRoom): Boolean {
            // lastUpdated is left as it is. The row stays stored, hidden from fetchRoom,
            // fetchLatestRoom, fetchLatestTrainerRoom and fetchRooms.
            room.isDelete = true
            getBox().put(room)
            return true
        }

        // 删除所有房间(标记已删)
        fun deleteAllRooms(): Boolean {
            // Reuses fetchRooms with no keyword to collect every live room, flags them all and
            // writes them back in one batch put; with no rooms the list is empty and nothing
            // changes.
            val rooms = fetchRooms()
            rooms.forEach { it.isDelete = true }
            getBox().put(rooms)
            return true
        }
    }

    /**
     * This backlink is not stored on the room; it is filled from AIChatMessage rows whose room
     * relation points here. Like AIChatMessage.room, it is kept out of fastjson output.
     */
    @Backlink
    @JSONField(serialize = false, deserialize = false)
    @JvmField
    var messages: List<AIChatMessage> = io.objectbox.relation.ToMany(this, AIChatRoom_.messages)

    /** Set by ObjectBox's cursor when it reads the entity; the relations resolve through it. */
    @JvmField
    @Transient
    var __boxStore: io.objectbox.BoxStore? = null
}
