/*
 * Writes DailyRecord objects into the ObjectBox store. put tags each field value with a property
 * id cached from DailyRecord_ and hands the values to the native cursor in five collect calls. It
 * then writes the assigned id back, gives the entity the cursor's store, and applies pending
 * changes to its meals relation. Factory lets the store build this cursor for a transaction.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DailyRecordCursor extends Cursor<DailyRecord> {
    /**
     * The property ids below are read once from DailyRecord_; review, for example, carries id 20.
     */
    private final static DailyRecord_.DailyRecordIdGetter ID_GETTER = DailyRecord_.__ID_GETTER;

    private final static int __ID_createdAt = DailyRecord_.createdAt.id;
    private final static int __ID_date = DailyRecord_.date.id;
    private final static int __ID_hasSynced = DailyRecord_.hasSynced.id;
    private final static int __ID_hkUUID = DailyRecord_.hkUUID.id;
    private final static int __ID_source = DailyRecord_.source.id;
    private final static int __ID_sourceBundleIdentifier = DailyRecord_.sourceBundleIdentifier.id;
    private final static int __ID_sourceDes = DailyRecord_.sourceDes.id;
    private final static int __ID_syncAt = DailyRecord_.syncAt.id;
    private final static int __ID_updatedAt = DailyRecord_.updatedAt.id;
    private final static int __ID_uuid = DailyRecord_.uuid.id;
    private final static int __ID_ymd = DailyRecord_.ymd.id;
    private final static int __ID_backPhoto = DailyRecord_.backPhoto.id;
    private final static int __ID_frontPhoto = DailyRecord_.frontPhoto.id;
    private final static int __ID_mood = DailyRecord_.mood.id;
    private final static int __ID_period = DailyRecord_.period.id;
    private final static int __ID_poop = DailyRecord_.poop.id;
    private final static int __ID_sleep = DailyRecord_.sleep.id;
    private final static int __ID_sport = DailyRecord_.sport.id;
    private final static int __ID_review = DailyRecord_.review.id;

    public DailyRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DailyRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DailyRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(DailyRecord entity) {
        // A null string gets slot id 0 instead of its property id, so that slot is skipped and
        // nothing is written for the property.
        String hkUUID = entity.getHkUUID();
        int __id2 = hkUUID != null ? __ID_hkUUID : 0;
        String source = entity.getSource();
        int __id3 = source != null ? __ID_source : 0;
        String sourceBundleIdentifier = entity.getSourceBundleIdentifier();
        int __id4 = sourceBundleIdentifier != null ? __ID_sourceBundleIdentifier : 0;
        String sourceDes = entity.getSourceDes();
        int __id5 = sourceDes != null ? __ID_sourceDes : 0;

        // Only the first call carries PUT_FLAG_FIRST and only the last PUT_FLAG_COMPLETE; the
        // three calls between pass flag 0 and key 0, so the sequence must keep this order.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, hkUUID, __id3, source, __id4, sourceBundleIdentifier, __id5, sourceDes);

        String uuid = entity.getUuid();
        int __id6 = uuid != null ? __ID_uuid : 0;
        String ymd = entity.getYmd();
        int __id7 = ymd != null ? __ID_ymd : 0;
        String backPhoto = entity.getBackPhoto();
        int __id8 = backPhoto != null ? __ID_backPhoto : 0;
        String frontPhoto = entity.getFrontPhoto();
        int __id9 = frontPhoto != null ? __ID_frontPhoto : 0;

        // The fourteen strings need four calls: three collect400000 calls of four strings each,
        // then two more in collect313311.
        collect400000(cursor, 0, 0,
                __id6, uuid, __id7, ymd, __id8, backPhoto, __id9, frontPhoto);

        String mood = entity.getMood();
        int __id10 = mood != null ? __ID_mood : 0;
        String period = entity.getPeriod();
        int __id11 = period != null ? __ID_period : 0;
        String poop = entity.getPoop();
        int __id12 = poop != null ? __ID_poop : 0;
        String sleep = entity.getSleep();
        int __id13 = sleep != null ? __ID_sleep : 0;

        collect400000(cursor, 0, 0,
                __id10, mood, __id11, period, __id12, poop, __id13, sleep);

        String sport = entity.getSport();
        int __id14 = sport != null ? __ID_sport : 0;
        String review = entity.getReview();
        int __id15 = review != null ? __ID_review : 0;

        // Slots: two strings, an unused byte-array slot, the longs createdAt, date and syncAt,
        // hasSynced as int 1 or 0, and unused float and double slots, since DailyRecord_ declares
        // no such properties.
        collect313311(cursor, 0, 0,
                __id14, sport, __id15, review, 0, null, 0, null,
                __ID_createdAt, entity.getCreatedAt(), __ID_date, entity.getDate(), __ID_syncAt, entity.getSyncAt(),
                __ID_hasSynced, entity.getHasSynced() ? 1 : 0, 0, 0, 0, 0,
                0, 0, 0, 0);

        // The entity's id is the key here: 0 makes the store assign a new id, a nonzero id
        // overwrites that record.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_updatedAt, entity.getUpdatedAt(), 0, 0, 0, 0, 0, 0);

        entity.setId(__assignedId);

        // Runs after setId, so the meals relation is applied against the record's final id; the
        // attached store lets the entity's relations reach the database.
        attachEntity(entity);
        // Writes pending changes of the meals list through the dailyRecordId link on
        // FoodMealRecord that DailyRecord_.meals describes.
        checkApplyToManyToDb(entity.meals, FoodMealRecord.class);
        return __assignedId;
    }

    private void attachEntity(DailyRecord entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class Factory implements CursorFactory<DailyRecord> {
        @Override
        public Cursor<DailyRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DailyRecordCursor(tx, cursor, boxStore);
        }
    }
}
