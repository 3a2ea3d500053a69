/*
 * Writes SelfTalkRecord objects into ObjectBox and creates such cursors through its nested
 * Factory. Property ids are copied once from SelfTalkRecord_ into static ints, and getId defers to
 * the shared id getter held there. put reads the entity's fields, sends them together with the
 * entity's current id in one native call, and stores the returned id back on the entity.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SelfTalkRecordCursor extends Cursor<SelfTalkRecord> {

    private final static SelfTalkRecord_.SelfTalkRecordIdGetter ID_GETTER = SelfTalkRecord_.__ID_GETTER;

    private final static int __ID_text = SelfTalkRecord_.text.id;
    private final static int __ID_colorHex = SelfTalkRecord_.colorHex.id;
    private final static int __ID_createdAt = SelfTalkRecord_.createdAt.id;
    private final static int __ID_uuid = SelfTalkRecord_.uuid.id;
    private final static int __ID_updatedAt = SelfTalkRecord_.updatedAt.id;
    private final static int __ID_isDelete = SelfTalkRecord_.isDelete.id;

    public SelfTalkRecordCursor(Transaction tx, long dbCursorPtr, BoxStore boxStore) {
        super(tx, dbCursorPtr, SelfTalkRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(SelfTalkRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    @Override
    public long put(SelfTalkRecord entity) {
        String text = entity.getText();
        // A null string is sent with property id 0, so that pair writes nothing; for example, text
        // == null sends (0, null).
        int __id2 = text != null ? __ID_text : 0;
        String colorHex = entity.getColorHex();
        int __id3 = colorHex != null ? __ID_colorHex : 0;
        String uuid = entity.getUuid();
        int __id6 = uuid != null ? __ID_uuid : 0;

        // One call carries every value, so it is flagged both FIRST and COMPLETE and is the only
        // call that passes the entity's id. isDelete goes into a long pair as 1L or 0L, and the
        // trailing zero pairs are slots with nothing to write.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, text, __id3, colorHex, __id6, uuid, 0, null,
                __ID_createdAt, entity.getCreatedAt(), __ID_updatedAt, entity.getUpdatedAt(), __ID_isDelete, entity.isDelete() ? 1L : 0L,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writes the id returned by the store back onto the entity, so an object first put with id
        // 0 carries its assigned id afterwards.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<SelfTalkRecord> {

        @Override
        public Cursor<SelfTalkRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SelfTalkRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
