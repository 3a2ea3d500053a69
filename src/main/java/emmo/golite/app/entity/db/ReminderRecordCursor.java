/*
 * Writes ReminderRecord objects into the store inside a transaction and reads their primary keys.
 * put() sends the four string fields in a first native collect call. It then sends the three
 * timestamps and the enable flag in a second call, which completes the write and returns the id.
 * That id is then stored back on the object. The Factory lets the store create a cursor for a
 * given transaction and native cursor handle.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Transaction-bound worker class to read and write {@link ReminderRecord} data in DB transactions.
 *
 * <p>ID_GETTER: ID getter to read the internal ID (primary key) of an object.
 */
public final class ReminderRecordCursor extends Cursor<ReminderRecord> {
    private static final ReminderRecord_.ReminderRecordIdGetter ID_GETTER
            = ReminderRecord_.__ID_GETTER;

    /**
     * Property ids are read once from the generated ReminderRecord_ metadata. In MyObjectBox's
     * ReminderRecord model they run from createDate at 2 to weekdays at 9.
     */
    private final static int __ID_createDate = ReminderRecord_.createDate.id;
    private final static int __ID_emoji = ReminderRecord_.emoji.id;
    private final static int __ID_isEnable = ReminderRecord_.isEnable.id;
    private final static int __ID_time = ReminderRecord_.time.id;
    private final static int __ID_title = ReminderRecord_.title.id;
    private final static int __ID_updateDate = ReminderRecord_.updateDate.id;
    private final static int __ID_uuid = ReminderRecord_.uuid.id;
    private final static int __ID_weekdays = ReminderRecord_.weekdays.id;

    @Override
    public long getId(ReminderRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ReminderRecord entity) {
        String emoji = entity.getEmoji();
        // A null string passes property id 0 in its slot, so that field is skipped rather than
        // written.
        int __id2 = emoji != null ? __ID_emoji : 0;
        String title = entity.getTitle();
        int __id3 = title != null ? __ID_title : 0;
        String uuid = entity.getUuid();
        int __id4 = uuid != null ? __ID_uuid : 0;
        String weekdays = entity.getWeekdays();
        int __id8 = weekdays != null ? __ID_weekdays : 0;

        // PUT_FLAG_FIRST starts the object with id 0 and strings only. The remaining values follow
        // in the completing call below.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, emoji, __id3, title, __id4, uuid, __id8, weekdays);

        // The entity's own id is passed so an existing object is overwritten, and an id of 0 gets
        // a new id from the store. isEnable goes in as 1 or 0 because that slot takes a number.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_createDate, entity.getCreateDate(), __ID_time, entity.getTime(), __ID_updateDate, entity.getUpdateDate(), __ID_isEnable, entity.isEnable() ? 1 : 0);
        // Storing the returned id on the object makes a later put of the same object update it
        // instead of inserting a copy.
        entity.setId(__assignedId);

        return __assignedId;
    }

    public ReminderRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ReminderRecord_.__INSTANCE, boxStore);
    }

    /**
     * Creates {@link Cursor} instances to work with {@link ReminderRecord} entity data.
     */
    static final class Factory implements CursorFactory<ReminderRecord> {

        @Override
        public Cursor<ReminderRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ReminderRecordCursor(tx, cursor, boxStore);
        }
    }
}
