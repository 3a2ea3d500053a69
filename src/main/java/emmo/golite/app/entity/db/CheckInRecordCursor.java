/*
 * Writes CheckInRecord objects into ObjectBox with one native collect call per put. The call
 * carries two strings and two longs and returns the ID, which put writes back into the entity. The
 * entity has no relations, so nothing else is saved or attached.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CheckInRecordCursor extends Cursor<CheckInRecord> {
    private final static CheckInRecord_.CheckInRecordIdGetter ID_GETTER = CheckInRecord_.__ID_GETTER;

    private final static int __ID_createAt = CheckInRecord_.createAt.id;
    private final static int __ID_date = CheckInRecord_.date.id;
    private final static int __ID_source = CheckInRecord_.source.id;
    private final static int __ID_ymd = CheckInRecord_.ymd.id;

    static final class Factory implements CursorFactory<CheckInRecord> {
        @Override
        public Cursor<CheckInRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CheckInRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public CheckInRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CheckInRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CheckInRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(CheckInRecord entity) {
        String source = entity.getSource();
        // A null source or ymd sends property ID 0, so that column is skipped.
        int __id1 = source != null ? __ID_source : 0;
        String ymd = entity.getYmd();
        int __id2 = ymd != null ? __ID_ymd : 0;
        // Flag 3 makes this single call both start and finish the put; a getId of 0 asks for a new
        // ID. createAt and date fill two long slots, and every other slot is empty.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id1, source, __id2, ymd, 0, null, 0, null,
                __ID_createAt, entity.getCreateAt(),
                __ID_date, entity.getDate(),
                0, 0L, 0, 0,
                0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Writing the ID back lets a later put of the same object update this row instead of
        // adding another.
        entity.setId(__assignedId);

        return __assignedId;
    }
}
