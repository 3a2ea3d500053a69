/*
 * Writes CircumferenceRecord objects into the ObjectBox store. put reads every field through the
 * entity's getters, tags each value with a property id cached from CircumferenceRecord_, and
 * streams them to the native cursor in three collect calls. The last call returns the stored id,
 * which put writes back into the entity. Factory lets the store build this cursor for a
 * transaction.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class CircumferenceRecordCursor extends Cursor<CircumferenceRecord> {
    /**
     * The property ids below are read once from CircumferenceRecord_ so put can tag values without
     * touching the Property objects; valueCM, for example, carries id 14.
     */
    private final static CircumferenceRecord_.CircumferenceRecordIdGetter ID_GETTER = CircumferenceRecord_.__ID_GETTER;

    private final static int __ID_createdAt = CircumferenceRecord_.createdAt.id;
    private final static int __ID_date = CircumferenceRecord_.date.id;
    private final static int __ID_hasSynced = CircumferenceRecord_.hasSynced.id;
    private final static int __ID_hkUUID = CircumferenceRecord_.hkUUID.id;
    private final static int __ID_source = CircumferenceRecord_.source.id;
    private final static int __ID_sourceBundleIdentifier = CircumferenceRecord_.sourceBundleIdentifier.id;
    private final static int __ID_sourceDes = CircumferenceRecord_.sourceDes.id;
    private final static int __ID_syncAt = CircumferenceRecord_.syncAt.id;
    private final static int __ID_updatedAt = CircumferenceRecord_.updatedAt.id;
    private final static int __ID_uuid = CircumferenceRecord_.uuid.id;
    private final static int __ID_ymd = CircumferenceRecord_.ymd.id;
    private final static int __ID_part = CircumferenceRecord_.part.id;
    private final static int __ID_valueCM = CircumferenceRecord_.valueCM.id;

    public CircumferenceRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CircumferenceRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CircumferenceRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(CircumferenceRecord entity) {
        // A null string gets slot id 0 instead of its property id, so the collect call skips that
        // slot and nothing is written for the property.
        String hkUUID = entity.getHkUUID();
        int __id2 = hkUUID != null ? __ID_hkUUID : 0;
        String source = entity.getSource();
        int __id3 = source != null ? __ID_source : 0;
        String sourceBundleIdentifier = entity.getSourceBundleIdentifier();
        int __id4 = sourceBundleIdentifier != null ? __ID_sourceBundleIdentifier : 0;
        String sourceDes = entity.getSourceDes();
        int __id5 = sourceDes != null ? __ID_sourceDes : 0;

        // Only the first call carries PUT_FLAG_FIRST and only the last PUT_FLAG_COMPLETE; the
        // middle call passes flag 0 and key 0, so the three calls must keep this order.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, hkUUID, __id3, source, __id4, sourceBundleIdentifier, __id5, sourceDes);

        String uuid = entity.getUuid();
        int __id6 = uuid != null ? __ID_uuid : 0;
        String ymd = entity.getYmd();
        int __id7 = ymd != null ? __ID_ymd : 0;
        String part = entity.getPart();
        int __id8 = part != null ? __ID_part : 0;

        // Slots follow the method name: three strings, one byte array, three longs, three ints,
        // one float, one double. Unused slots pass id 0, and the boolean hasSynced goes in as the
        // int 1 or 0.
        collect313311(cursor, 0, 0,
                __id6, uuid, __id7, ymd, __id8, part, 0, null,
                __ID_createdAt, entity.getCreatedAt(), __ID_date, entity.getDate(), __ID_syncAt, entity.getSyncAt(),
                __ID_hasSynced, entity.getHasSynced() ? 1 : 0, 0, 0, 0, 0,
                0, 0, __ID_valueCM, entity.getValueCM());

        // Only this completing call takes the entity's id as key: 0 lets the store assign a new
        // id, a nonzero id overwrites that object.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_updatedAt, entity.getUpdatedAt(), 0, 0, 0, 0, 0, 0);

        // Stored back so a later put of the same object updates it rather than inserting a new
        // one.
        entity.setId(__assignedId);

        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<CircumferenceRecord> {
        @Override
        public Cursor<CircumferenceRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CircumferenceRecordCursor(tx, cursor, boxStore);
        }
    }
}
