/*
 * Writes WaterRecord objects into ObjectBox and creates such cursors through its nested Factory.
 * Its twelve non-id values do not fit in one native collect call, so put spreads them over three
 * calls on the same cursor. The first call opens the write, the middle one adds more values, and
 * the last passes the entity's id, completes the write and returns the id that put stores back on
 * the entity.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unused")
public final class WaterRecordCursor extends Cursor<WaterRecord> {

    private final static WaterRecord_.WaterRecordIdGetter ID_GETTER = WaterRecord_.__ID_GETTER;

    private final static int __ID_createdAt = WaterRecord_.createdAt.id;
    private final static int __ID_date = WaterRecord_.date.id;
    private final static int __ID_hasSynced = WaterRecord_.hasSynced.id;
    private final static int __ID_hkUUID = WaterRecord_.hkUUID.id;
    private final static int __ID_source = WaterRecord_.source.id;
    private final static int __ID_sourceBundleIdentifier = WaterRecord_.sourceBundleIdentifier.id;
    private final static int __ID_sourceDes = WaterRecord_.sourceDes.id;
    private final static int __ID_syncAt = WaterRecord_.syncAt.id;
    private final static int __ID_updatedAt = WaterRecord_.updatedAt.id;
    private final static int __ID_uuid = WaterRecord_.uuid.id;
    private final static int __ID_ymd = WaterRecord_.ymd.id;
    private final static int __ID_volume = WaterRecord_.volume.id;

    public WaterRecordCursor(Transaction tx, long dbCursorPtr, BoxStore boxStore) {
        super(tx, dbCursorPtr, WaterRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WaterRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    @Override
    public long put(WaterRecord entity) {
        String hkUUID = entity.getHkUUID();
        // A null string gets property id 0, so its pair is skipped instead of written; for
        // example, hkUUID == null sends (0, null).
        int __id5 = hkUUID != null ? __ID_hkUUID : 0;
        String source = entity.getSource();
        int __id6 = source != null ? __ID_source : 0;
        String sourceBundleIdentifier = entity.getSourceBundleIdentifier();
        int __id7 = sourceBundleIdentifier != null ? __ID_sourceBundleIdentifier : 0;
        String sourceDes = entity.getSourceDes();
        int __id8 = sourceDes != null ? __ID_sourceDes : 0;

        // Opens the put with the first four strings. The key is 0 here because only the completing
        // call carries the entity's id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id5, hkUUID, __id6, source, __id7, sourceBundleIdentifier, __id8, sourceDes);
        String uuid = entity.getUuid();
        int __id11 = uuid != null ? __ID_uuid : 0;
        String ymd = entity.getYmd();
        int __id12 = ymd != null ? __ID_ymd : 0;

        // Flags 0 marks a middle call. It takes the other two strings, three of the four longs,
        // hasSynced as 1 or 0 in the first int pair, and volume in the last pair. Six strings
        // split as 4 + 2 and four longs as 3 + 1, which is why updatedAt spills over into the
        // final call.
        collect313311(cursor, 0, 0,
                __id11, uuid, __id12, ymd, 0, null, 0, null,
                __ID_createdAt, entity.getCreatedAt(), __ID_date, entity.getDate(), __ID_syncAt, entity.getSyncAt(),
                __ID_hasSynced, entity.getHasSynced() ? 1 : 0, 0, 0, 0, 0, 0, 0, __ID_volume, entity.getVolume());
        // Only this call carries PUT_FLAG_COMPLETE and the entity's real id, so the id it returns
        // is the one assigned to the stored object.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_updatedAt, entity.getUpdatedAt(), 0, 0, 0, 0, 0, 0);
        // Stores the returned id on the entity, so an object put with id 0 carries its assigned id
        // afterwards.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<WaterRecord> {

        @Override
        public Cursor<WaterRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WaterRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
