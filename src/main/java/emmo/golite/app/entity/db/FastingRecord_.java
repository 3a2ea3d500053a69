/*
 * Describes the FastingRecord entity to ObjectBox: its store name, numeric entity id, sixteen
 * typed properties, cursor factory and id accessor, all held in static fields that the EntityInfo
 * methods simply return. Static fields are initialized in textual order, so __INSTANCE exists
 * before each Property is built against it, and __ALL_PROPERTIES is assembled only after every
 * property it lists. Queries use the public Property fields as column handles, and the store uses
 * the factory and id getter to read and write rows.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox生成的元数据：描述实体、属性及其数据库映射。
 */
public final class FastingRecord_ implements EntityInfo<FastingRecord> {

    public static final String __DB_NAME = "FastingRecord";

    /**
     * This value and the literal that getEntityId returns both identify the entity in the model,
     * so changing one without the other leaves the two reporting different ids.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "FastingRecord";

    public static final Class<FastingRecord> __ENTITY_CLASS = emmo.golite.app.entity.db.FastingRecord.class;

    public static final CursorFactory<FastingRecord> __CURSOR_FACTORY = new FastingRecordCursor.Factory();
    static final FastingRecordIdGetter __ID_GETTER = new FastingRecordIdGetter();

    public final static FastingRecord_ __INSTANCE = new FastingRecord_();

    /**
     * Arguments are entity info, ordinal, model property id, Java type and name; the extra true
     * and "id" mark this as the id property stored under the name id. Ordinal and property id run
     * in step here, from 0 and 1 up to 15 and 16.
     */
    public final static Property<FastingRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<FastingRecord> createdAt = new Property<>(__INSTANCE, 1, 2, long.class, "createdAt");
    public final static Property<FastingRecord> date = new Property<>(__INSTANCE, 2, 3, long.class, "date");
    public final static Property<FastingRecord> hasSynced = new Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");
    public final static Property<FastingRecord> hkUUID = new Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");
    public final static Property<FastingRecord> source = new Property<>(__INSTANCE, 5, 6, String.class, "source");
    public final static Property<FastingRecord> sourceBundleIdentifier = new Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");
    public final static Property<FastingRecord> sourceDes = new Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");
    public final static Property<FastingRecord> syncAt = new Property<>(__INSTANCE, 8, 9, long.class, "syncAt");
    public final static Property<FastingRecord> updatedAt = new Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");
    public final static Property<FastingRecord> uuid = new Property<>(__INSTANCE, 10, 11, String.class, "uuid");
    public final static Property<FastingRecord> ymd = new Property<>(__INSTANCE, 11, 12, String.class, "ymd");
    public final static Property<FastingRecord> startDate = new Property<>(__INSTANCE, 12, 13, long.class, "startDate");
    public final static Property<FastingRecord> endDate = new Property<>(__INSTANCE, 13, 14, long.class, "endDate");
    public final static Property<FastingRecord> feel = new Property<>(__INSTANCE, 14, 15, int.class, "feel");
    public final static Property<FastingRecord> note = new Property<>(__INSTANCE, 15, 16, String.class, "note");

    /**
     * Array order must match each property's ordinal; for example, position 3 holds hasSynced,
     * whose ordinal is 3.
     */
    @SuppressWarnings("unchecked")
    public final static Property<FastingRecord>[] __ALL_PROPERTIES = new Property[]{id, createdAt, date, hasSynced, hkUUID, source, sourceBundleIdentifier, sourceDes, syncAt, updatedAt, uuid, ymd, startDate, endDate, feel, note};

    @Override
    public Property<FastingRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<FastingRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<FastingRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public IdGetter<FastingRecord> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Declared after id so that static initialization has already assigned id; placed above it,
     * this field would capture null.
     */
    public final static Property<FastingRecord> __ID_PROPERTY = id;

    @Override
    public CursorFactory<FastingRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class FastingRecordIdGetter implements IdGetter<FastingRecord> {
        /**
         * Reads the entity's own id field, which the store calls to get an object's key.
         */
        @Override
        public long getId(FastingRecord object) {
            return object.getId();
        }
    }

}
