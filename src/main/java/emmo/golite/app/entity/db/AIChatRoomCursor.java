/*
 * Writes AIChatRoom objects into ObjectBox. put packs three strings and two scalar fields into one
 * native collect call, writes the returned ID back and attaches the store. It then applies pending
 * changes to the messages list, which needs the room's ID to exist first.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class AIChatRoomCursor extends Cursor<AIChatRoom> {
    private final static AIChatRoom_.AIChatRoomIdGetter ID_GETTER = AIChatRoom_.__ID_GETTER;

    private final static int __ID_roomName = AIChatRoom_.roomName.id;
    private final static int __ID_trainer = AIChatRoom_.trainer.id;
    private final static int __ID_lastUpdated = AIChatRoom_.lastUpdated.id;
    private final static int __ID_uuid = AIChatRoom_.uuid.id;
    private final static int __ID_isDelete = AIChatRoom_.isDelete.id;

    static final class Factory implements CursorFactory<AIChatRoom> {
        @Override
        public Cursor<AIChatRoom> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AIChatRoomCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public AIChatRoomCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AIChatRoom_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(AIChatRoom entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(AIChatRoom entity) {
        String roomName = entity.getRoomName();
        // As in the message cursor, a null string sends property ID 0 so its column is skipped.
        int __id1 = roomName != null ? __ID_roomName : 0;
        String trainer = entity.getTrainer();
        int __id2 = trainer != null ? __ID_trainer : 0;
        String uuid = entity.getUuid();
        int __id3 = uuid != null ? __ID_uuid : 0;
        // Flag 3 makes this a single-call put that returns the ID. All three string slots are
        // used, isDelete travels as a long 1 or 0, and the rest of the slots are empty.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id1, roomName, __id2, trainer, __id3, uuid,
                0, null,

                __ID_lastUpdated, entity.getLastUpdated(),
                __ID_isDelete, entity.isDelete() ? 1L : 0L,
                0, 0L, 0, 0,
                0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        entity.setId(__assignedId);

        attachEntity(entity);
        // Runs after setId and attachEntity so the messages in the list can be linked to this
        // room's assigned ID; calling it before the put would leave them without a valid parent
        // ID.
        checkApplyToManyToDb(entity.messages, AIChatMessage.class);
        return __assignedId;
    }

    private void attachEntity(AIChatRoom entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
