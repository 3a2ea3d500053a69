/*
 * Writes AIChatMessage objects into ObjectBox through a native cursor handle tied to a
 * transaction. The nested factory builds the cursor. put first saves an unsaved related room, then
 * packs the message's fields into one native collect call keyed by property IDs read from
 * AIChatMessage_. It writes the returned ID back into the entity and attaches the store so the
 * room relation can load later.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class AIChatMessageCursor extends Cursor<AIChatMessage> {
    /**
     * Property IDs are read once from the metadata class; passing 0 in place of one of them leaves
     * that slot unused in the native call.
     */
    private final static AIChatMessage_.AIChatMessageIdGetter ID_GETTER = AIChatMessage_.__ID_GETTER;

    private final static int __ID_text = AIChatMessage_.text.id;
    private final static int __ID_isMe = AIChatMessage_.isMe.id;
    private final static int __ID_date = AIChatMessage_.date.id;
    private final static int __ID_uuid = AIChatMessage_.uuid.id;
    private final static int __ID_isDelete = AIChatMessage_.isDelete.id;
    private final static int __ID_roomId = AIChatMessage_.roomId.id;

    /**
     * ObjectBox reaches this factory through __CURSOR_FACTORY in AIChatMessage_ whenever it needs
     * a cursor for this entity inside a transaction.
     */
    static final class Factory implements CursorFactory<AIChatMessage> {
        @Override
        public Cursor<AIChatMessage> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AIChatMessageCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public AIChatMessageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AIChatMessage_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(AIChatMessage entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(AIChatMessage entity) {
        ToOne<AIChatRoom> room = entity.room;
        // The room target is stored first when it has not been saved yet, so its ID exists before
        // getRoomId is read for this row; the relation cursor is closed even if that put throws.
        if (room != null && room.internalRequiresPutTarget()) {
            Cursor<AIChatRoom> targetCursor = getRelationTargetCursor(AIChatRoom.class);
            try {
                room.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String text = entity.getText();
        // A null string sends property ID 0, so the column is left out instead of being written.
        int __id1 = text != null ? __ID_text : 0;
        String uuid = entity.getUuid();
        int __id2 = uuid != null ? __ID_uuid : 0;
        // Flag 3 marks this single call as both first and last of the put, so it returns the ID; a
        // getId of 0 makes the store assign a new one. Booleans travel as 1 or 0, isMe in a long
        // slot and isDelete in an int slot; the third string, the byte array, the float and the
        // double slots are empty.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id1, text, __id2, uuid,
                0, null, 0, null,

                __ID_date, entity.getDate(),
                __ID_roomId, entity.getRoomId(),

                __ID_isMe, entity.isMe() ? 1L : 0L,
                __ID_isDelete, entity.isDelete() ? 1 : 0,
                0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        entity.setId(__assignedId);

        attachEntity(entity);
        return __assignedId;
    }

    /**
     * Gives the entity the store so its room ToOne can resolve its target later; put calls this
     * only after setId.
     */
    private void attachEntity(AIChatMessage entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
