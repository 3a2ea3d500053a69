/*
 * Writes CaffeineRecord objects into ObjectBox. Its twelve fields besides the ID do not fit one
 * native collect call, so put spreads them over three calls on the same cursor handle. Four
 * strings go first. The second call carries two strings, three longs, an int and a double. The
 * last call carries updatedAt, completes the row and yields the ID. The entity has no relations,
 * so put neither attaches the store nor saves related objects.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CaffeineRecordCursor extends Cursor<CaffeineRecord> {
    private final static CaffeineRecord_.CaffeineRecordIdGetter ID_GETTER = CaffeineRecord_.__ID_GETTER;

    private final static int __ID_createdAt = CaffeineRecord_.createdAt.id;
    private final static int __ID_date = CaffeineRecord_.date.id;
    private final static int __ID_hasSynced = CaffeineRecord_.hasSynced.id;
    private final static int __ID_hkUUID = CaffeineRecord_.hkUUID.id;
    private final static int __ID_source = CaffeineRecord_.source.id;
    private final static int __ID_sourceBundleIdentifier = CaffeineRecord_.sourceBundleIdentifier.id;
    private final static int __ID_sourceDes = CaffeineRecord_.sourceDes.id;
    private final static int __ID_syncAt = CaffeineRecord_.syncAt.id;
    private final static int __ID_updatedAt = CaffeineRecord_.updatedAt.id;
    private final static int __ID_uuid = CaffeineRecord_.uuid.id;
    private final static int __ID_ymd = CaffeineRecord_.ymd.id;
    private final static int __ID_volume = CaffeineRecord_.volume.id;

    static final class Factory implements CursorFactory<CaffeineRecord> {
        @Override
        public Cursor<CaffeineRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CaffeineRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public CaffeineRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CaffeineRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CaffeineRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(CaffeineRecord entity) {
        String hkUUID = entity.getHkUUID();
        // Each null string sends ID 0, so that column is skipped.
        int __id4 = hkUUID != null ? __ID_hkUUID : 0;
        String source = entity.getSource();
        int __id5 = source != null ? __ID_source : 0;
        String sourceBundleIdentifier = entity.getSourceBundleIdentifier();
        int __id6 = sourceBundleIdentifier != null ? __ID_sourceBundleIdentifier : 0;
        String sourceDes = entity.getSourceDes();
        int __id7 = sourceDes != null ? __ID_sourceDes : 0;
        // Flag 1 opens a multi-call put; the key is 0 here because the entity's ID is only given
        // in the final call. All four string slots are filled.
        collect400000(cursor, 0, 1,
                __id4, hkUUID, __id5, source, __id6, sourceBundleIdentifier, __id7, sourceDes);
        String uuid = entity.getUuid();
        int __id8 = uuid != null ? __ID_uuid : 0;
        String ymd = entity.getYmd();
        int __id9 = ymd != null ? __ID_ymd : 0;
        // Flag 0 continues the open put. createdAt, date and syncAt fill the three long slots,
        // hasSynced goes as int 1 or 0 and volume fills the double slot; the float slot stays
        // empty.
        collect313311(cursor, 0, 0,
                __id8, uuid, __id9, ymd, 0, null, 0, null,
                __ID_createdAt, entity.getCreatedAt(),
                __ID_date, entity.getDate(),
                __ID_syncAt, entity.getSyncAt(),
                __ID_hasSynced, entity.getHasSynced() ? 1 : 0,
                0, 0, 0, 0,
                0, 0.0F,
                __ID_volume, entity.getVolume());
        // Flag 2 closes the put, passing the entity's ID (0 for a new one) and returning the
        // assigned ID. updatedAt goes here because the middle call's long slots are full. The
        // three calls must run in this order with no other put on this cursor between them.
        long __assignedId = collect004000(cursor, entity.getId(), 2,
                __ID_updatedAt, entity.getUpdatedAt(),
                0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }
}
