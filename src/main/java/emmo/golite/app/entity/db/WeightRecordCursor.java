/*
 * Writes WeightRecord objects into ObjectBox and creates such cursors through its nested Factory.
 * put spreads the entity's values over five native collect calls on one cursor: the first opens
 * the write, three middle calls add values, and the last passes the entity's id, completes the
 * write and returns the assigned id. That id is then set on the entity. Property ids come from
 * WeightRecord_ and are copied into static ints once, at class load.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

@SuppressWarnings("unused")
public final class WeightRecordCursor extends Cursor<WeightRecord> {

    private final static WeightRecord_.WeightRecordIdGetter ID_GETTER = WeightRecord_.__ID_GETTER;

    private final static int __ID_createdAt = WeightRecord_.createdAt.id;
    private final static int __ID_date = WeightRecord_.date.id;
    private final static int __ID_hasSynced = WeightRecord_.hasSynced.id;
    private final static int __ID_hkUUID = WeightRecord_.hkUUID.id;
    private final static int __ID_source = WeightRecord_.source.id;
    private final static int __ID_sourceBundleIdentifier = WeightRecord_.sourceBundleIdentifier.id;
    private final static int __ID_sourceDes = WeightRecord_.sourceDes.id;
    private final static int __ID_syncAt = WeightRecord_.syncAt.id;
    private final static int __ID_updatedAt = WeightRecord_.updatedAt.id;
    private final static int __ID_uuid = WeightRecord_.uuid.id;
    private final static int __ID_ymd = WeightRecord_.ymd.id;
    private final static int __ID_morningValue = WeightRecord_.morningValue.id;
    private final static int __ID_morningSyncedAt = WeightRecord_.morningSyncedAt.id;
    private final static int __ID_hasSyncedMorning = WeightRecord_.hasSyncedMorning.id;
    private final static int __ID_eveningValue = WeightRecord_.eveningValue.id;
    private final static int __ID_eveningSyncedAt = WeightRecord_.eveningSyncedAt.id;
    private final static int __ID_hasSyncedEvening = WeightRecord_.hasSyncedEvening.id;
    private final static int __ID_bfpValue = WeightRecord_.bfpValue.id;
    private final static int __ID_note = WeightRecord_.note.id;

    public WeightRecordCursor(Transaction tx, long dbCursorPtr, BoxStore boxStore) {
        super(tx, dbCursorPtr, WeightRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WeightRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    @Override
    public long put(WeightRecord entity) {
        String hkUUID = entity.getHkUUID();
        // A null string gets property id 0, which makes its pair a no-op in the call; for example,
        // note == null sends (0, null).
        int __id5 = hkUUID != null ? __ID_hkUUID : 0;
        String source = entity.getSource();
        int __id6 = source != null ? __ID_source : 0;
        String sourceBundleIdentifier = entity.getSourceBundleIdentifier();
        int __id7 = sourceBundleIdentifier != null ? __ID_sourceBundleIdentifier : 0;
        String sourceDes = entity.getSourceDes();
        int __id8 = sourceDes != null ? __ID_sourceDes : 0;

        // Opens the write with the first four strings. The key is 0 because only the completing
        // call passes the entity's id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id5, hkUUID, __id6, source, __id7, sourceBundleIdentifier, __id8, sourceDes);
        String uuid = entity.getUuid();
        int __id11 = uuid != null ? __ID_uuid : 0;
        String ymd = entity.getYmd();
        int __id12 = ymd != null ? __ID_ymd : 0;
        String note = entity.getNote();
        int __id13 = note != null ? __ID_note : 0;

        // First middle call, with flags 0. uuid, ymd and note fill three string pairs; createdAt,
        // date and syncAt fill the three long pairs; the three sync flags go in as 1 or 0; and
        // morningValue takes the last pair.
        collect313311(cursor, 0, 0,
                __id11, uuid, __id12, ymd, __id13, note, 0, null,
                __ID_createdAt, entity.getCreatedAt(), __ID_date, entity.getDate(), __ID_syncAt, entity.getSyncAt(),
                __ID_hasSynced, entity.getHasSynced() ? 1 : 0, __ID_hasSyncedMorning, entity.getHasSyncedMorning() ? 1 : 0, __ID_hasSyncedEvening, entity.getHasSyncedEvening() ? 1 : 0,
                0, 0, __ID_morningValue, entity.getMorningValue());
        // Second middle call, with all string and int pairs set to 0/null. Six long values at
        // three per call need two calls, 6 = 3 + 3, so this call carries updatedAt and the two
        // synced-at values along with eveningValue.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_updatedAt, entity.getUpdatedAt(), __ID_morningSyncedAt, entity.getMorningSyncedAt(), __ID_eveningSyncedAt, entity.getEveningSyncedAt(),
                0, 0, 0, 0, 0, 0, 0, 0, __ID_eveningValue, entity.getEveningValue());
        // Each collect313311 call has room for only one value in its last pair, so three such
        // values (morningValue, eveningValue and bfpValue) need three calls. This one carries
        // bfpValue alone, and it is the only call with PUT_FLAG_COMPLETE and the entity's real id.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, __ID_bfpValue, entity.getBfpValue());
        // Stores the returned id on the entity, so an object put with id 0 carries its assigned id
        // afterwards.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Creates one WeightRecordCursor for each transaction and cursor handle it is given.
     * WeightRecord_ holds the shared instance as its cursor factory.
     */
    static final class Factory implements CursorFactory<WeightRecord> {

        @Override
        public Cursor<WeightRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WeightRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
