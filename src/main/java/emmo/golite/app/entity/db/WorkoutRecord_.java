/*
 * Describes the WorkoutRecord entity to ObjectBox with twenty-one Property objects: id plus twenty
 * data fields. Ordinals run 0 to 20, and each property id is one higher than its ordinal.
 * WorkoutRecordCursor reads its column ids and its id getter from these static fields. The cursor
 * factory held here is how the store gets that cursor.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WorkoutRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WorkoutRecord_ implements EntityInfo<WorkoutRecord> {

    public static final String __DB_NAME = "WorkoutRecord";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "WorkoutRecord";

    public static final Class<WorkoutRecord> __ENTITY_CLASS = WorkoutRecord.class;

    /**
     * The factory produces WorkoutRecordCursor, whose put writes each field under the id of the
     * matching Property below.
     */
    public static final CursorFactory<WorkoutRecord> __CURSOR_FACTORY = new WorkoutRecordCursor.Factory();

    /**
     * Package-visible so WorkoutRecordCursor can reuse this same getter in its own getId.
     */
    static final WorkoutRecordIdGetter __ID_GETTER = new WorkoutRecordIdGetter();

    /**
     * Must stay above the Property fields because static initialisers run in textual order and
     * each Property is given this instance as its owner.
     */
    public final static WorkoutRecord_ __INSTANCE = new WorkoutRecord_();

    /**
     * Arguments are owner, ordinal, model property id, Java type and name. true flags the id
     * property, and its database name is "id".
     */
    public final static io.objectbox.Property<WorkoutRecord> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<WorkoutRecord> createdAt = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "createdAt");

    public final static io.objectbox.Property<WorkoutRecord> date = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "date");

    public final static io.objectbox.Property<WorkoutRecord> hasSynced = new io.objectbox.Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");

    public final static io.objectbox.Property<WorkoutRecord> hkUUID = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");

    public final static io.objectbox.Property<WorkoutRecord> source = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "source");

    public final static io.objectbox.Property<WorkoutRecord> sourceBundleIdentifier = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");

    public final static io.objectbox.Property<WorkoutRecord> sourceDes = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");

    public final static io.objectbox.Property<WorkoutRecord> syncAt = new io.objectbox.Property<>(__INSTANCE, 8, 9, long.class, "syncAt");

    public final static io.objectbox.Property<WorkoutRecord> updatedAt = new io.objectbox.Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");

    public final static io.objectbox.Property<WorkoutRecord> uuid = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "uuid");

    public final static io.objectbox.Property<WorkoutRecord> ymd = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "ymd");

    /**
     * activityTypeRaw, aiScore and calorie are int properties, so the cursor writes them through
     * int slots. distance and duration are doubles and go through double slots.
     */
    public final static io.objectbox.Property<WorkoutRecord> activityTypeRaw = new io.objectbox.Property<>(__INSTANCE, 12, 13, int.class, "activityTypeRaw");

    public final static io.objectbox.Property<WorkoutRecord> aiComment = new io.objectbox.Property<>(__INSTANCE, 13, 14, String.class, "aiComment");

    public final static io.objectbox.Property<WorkoutRecord> aiScore = new io.objectbox.Property<>(__INSTANCE, 14, 15, int.class, "aiScore");

    public final static io.objectbox.Property<WorkoutRecord> calorie = new io.objectbox.Property<>(__INSTANCE, 15, 16, int.class, "calorie");

    public final static io.objectbox.Property<WorkoutRecord> calorieSource = new io.objectbox.Property<>(__INSTANCE, 16, 17, String.class, "calorieSource");

    public final static io.objectbox.Property<WorkoutRecord> detail = new io.objectbox.Property<>(__INSTANCE, 17, 18, String.class, "detail");

    public final static io.objectbox.Property<WorkoutRecord> distance = new io.objectbox.Property<>(__INSTANCE, 18, 19, double.class, "distance");

    public final static io.objectbox.Property<WorkoutRecord> duration = new io.objectbox.Property<>(__INSTANCE, 19, 20, double.class, "duration");

    public final static io.objectbox.Property<WorkoutRecord> name = new io.objectbox.Property<>(__INSTANCE, 20, 21, String.class, "name");

    /**
     * Array position equals each property's ordinal. The array must be built after every field
     * above it, or it would hold nulls. The unchecked cast covers creating a generic array.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<WorkoutRecord>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            createdAt,
            date,
            hasSynced,
            hkUUID,
            source,
            sourceBundleIdentifier,
            sourceDes,
            syncAt,
            updatedAt,
            uuid,
            ymd,
            activityTypeRaw,
            aiComment,
            aiScore,
            calorie,
            calorieSource,
            detail,
            distance,
            duration,
            name
    };

    /**
     * The same object as id, so getIdProperty() == WorkoutRecord_.id.
     */
    public final static io.objectbox.Property<WorkoutRecord> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<WorkoutRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Hands out the shared static array itself, so changing an element changes it for every
     * caller.
     */
    @Override
    public io.objectbox.Property<WorkoutRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<WorkoutRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WorkoutRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WorkoutRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the key through the entity's getId; WorkoutRecordCursor reaches this through
     * __ID_GETTER.
     */
    static final class WorkoutRecordIdGetter implements IdGetter<WorkoutRecord> {

        @Override
        public long getId(WorkoutRecord object) {
            return object.getId();
        }
    }

}
