/*
 * Stores WorkoutRecord entities through an ObjectBox native cursor. put sorts the entity's fields
 * into typed slots and sends them in four collect calls, then writes the id returned by the last
 * call back onto the entity. Property ids are copied once from WorkoutRecord_ into static fields.
 * WorkoutRecord_ holds an instance of the nested Factory, which builds this cursor for a given
 * transaction.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for entity "WorkoutRecord".
 */
public final class WorkoutRecordCursor extends Cursor<WorkoutRecord> {

    private final static WorkoutRecord_.WorkoutRecordIdGetter ID_GETTER = WorkoutRecord_.__ID_GETTER;

    /**
     * Numeric property ids cached from WorkoutRecord_; each collect call pairs one of these with a
     * value to say which field the value belongs to.
     */
    private final static int __ID_createdAt = WorkoutRecord_.createdAt.id;
    private final static int __ID_date = WorkoutRecord_.date.id;
    private final static int __ID_hasSynced = WorkoutRecord_.hasSynced.id;
    private final static int __ID_hkUUID = WorkoutRecord_.hkUUID.id;
    private final static int __ID_source = WorkoutRecord_.source.id;
    private final static int __ID_sourceBundleIdentifier = WorkoutRecord_.sourceBundleIdentifier.id;
    private final static int __ID_sourceDes = WorkoutRecord_.sourceDes.id;
    private final static int __ID_syncAt = WorkoutRecord_.syncAt.id;
    private final static int __ID_updatedAt = WorkoutRecord_.updatedAt.id;
    private final static int __ID_uuid = WorkoutRecord_.uuid.id;
    private final static int __ID_ymd = WorkoutRecord_.ymd.id;
    private final static int __ID_activityTypeRaw = WorkoutRecord_.activityTypeRaw.id;
    private final static int __ID_aiComment = WorkoutRecord_.aiComment.id;
    private final static int __ID_aiScore = WorkoutRecord_.aiScore.id;
    private final static int __ID_calorie = WorkoutRecord_.calorie.id;
    private final static int __ID_calorieSource = WorkoutRecord_.calorieSource.id;
    private final static int __ID_detail = WorkoutRecord_.detail.id;
    private final static int __ID_distance = WorkoutRecord_.distance.id;
    private final static int __ID_duration = WorkoutRecord_.duration.id;
    private final static int __ID_name = WorkoutRecord_.name.id;

    public WorkoutRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WorkoutRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WorkoutRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(WorkoutRecord entity) {
        String hkUUID = entity.getHkUUID();
        // A null string gets slot id 0, which marks the slot as unused, so the field is left out
        // of the stored record.
        int __id4 = hkUUID != null ? __ID_hkUUID : 0;
        String source = entity.getSource();
        int __id5 = source != null ? __ID_source : 0;
        String sourceBundleIdentifier = entity.getSourceBundleIdentifier();
        int __id6 = sourceBundleIdentifier != null ? __ID_sourceBundleIdentifier : 0;
        String sourceDes = entity.getSourceDes();
        int __id7 = sourceDes != null ? __ID_sourceDes : 0;

        // The first batch carries PUT_FLAG_FIRST and key 0. collect400000 takes only four string
        // slots, so the eight strings are split across two such calls.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id4, hkUUID, __id5, source, __id6,
                sourceBundleIdentifier, __id7, sourceDes);

        String uuid = entity.getUuid();
        int __id11 = uuid != null ? __ID_uuid : 0;
        String ymd = entity.getYmd();
        int __id12 = ymd != null ? __ID_ymd : 0;
        String aiComment = entity.getAiComment();
        int __id14 = aiComment != null ? __ID_aiComment : 0;
        String calorieSource = entity.getCalorieSource();
        int __id17 = calorieSource != null ? __ID_calorieSource : 0;

        collect400000(cursor, 0, 0, __id11, uuid, __id12, ymd, __id14, aiComment, __id17,
                calorieSource);

        String detail = entity.getDetail();
        int __id18 = detail != null ? __ID_detail : 0;
        String name = entity.getName();
        int __id21 = name != null ? __ID_name : 0;

        // collect313311 takes three strings, one byte array, three longs, three ints, one float
        // and one double. Slots with no data, here the byte array and the float, get id 0 with a
        // null or 0 value.
        collect313311(cursor, 0, 0, __id18, detail, __id21, name, 0, null, 0, null, __ID_createdAt,
                entity.getCreatedAt(), __ID_date, entity.getDate(), __ID_syncAt, entity.getSyncAt(),
                __ID_activityTypeRaw, entity.getActivityTypeRaw(), __ID_aiScore, entity.getAiScore(),
                __ID_calorie, entity.getCalorie(), 0, 0, __ID_distance, entity.getDistance());

        // Only this last call passes PUT_FLAG_COMPLETE and the entity's own id, which closes the
        // sequence that began with PUT_FLAG_FIRST. The boolean hasSynced goes in an int slot as 1
        // or 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0,
                null, 0, null, 0, null, __ID_updatedAt, entity.getUpdatedAt(), __ID_hasSynced,
                entity.getHasSynced() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_duration,
                entity.getDuration());
        // Writing the returned id back lets a later put of the same object target the id the store
        // returned, instead of repeating whatever id it carried before.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<WorkoutRecord> {
        @Override
        public Cursor<WorkoutRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WorkoutRecordCursor(tx, cursor, boxStore);
        }
    }
}
