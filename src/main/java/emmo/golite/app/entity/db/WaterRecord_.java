/*
 * Describes the WaterRecord entity to the ObjectBox store: its name, model id, Java class, its
 * thirteen properties, which of them is the id, how to read an object's id and how to create its
 * cursor. WaterRecordCursor copies each property's id from these constants at class load, and the
 * same constants serve as query keys. All state is static and final and is built once; every
 * overridden method just returns one of those constants.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WaterRecord". Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unused")
public final class WaterRecord_ implements EntityInfo<WaterRecord> {

    public static final String __ENTITY_NAME = "WaterRecord";

    public static final String __DB_NAME = "WaterRecord";

    public static final int __ENTITY_ID = 9;

    public static final Class<WaterRecord> __ENTITY_CLASS = WaterRecord.class;

    public static final CursorFactory<WaterRecord> __CURSOR_FACTORY = new WaterRecordCursor.Factory();

    static final WaterRecordIdGetter __ID_GETTER = new WaterRecordIdGetter();

    /**
     * __INSTANCE has to be declared before the Property fields. Static fields initialize top to
     * bottom and each Property takes __INSTANCE as its owner, so a later declaration would pass
     * null.
     */
    public final static WaterRecord_ __INSTANCE = new WaterRecord_();

    /**
     * Arguments, in order: the owner, the index in __ALL_PROPERTIES, the model id, the Java type
     * and the name. Only id is marked as the id property and given the database name "id".
     */
    public final static Property<WaterRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<WaterRecord> createdAt = new Property<>(__INSTANCE, 1, 2, long.class, "createdAt");

    public final static Property<WaterRecord> date = new Property<>(__INSTANCE, 2, 3, long.class, "date");

    /**
     * hasSynced is a boolean; the cursor writes it as 1 or 0.
     */
    public final static Property<WaterRecord> hasSynced = new Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");

    public final static Property<WaterRecord> hkUUID = new Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");

    public final static Property<WaterRecord> source = new Property<>(__INSTANCE, 5, 6, String.class, "source");

    public final static Property<WaterRecord> sourceBundleIdentifier = new Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");

    public final static Property<WaterRecord> sourceDes = new Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");

    public final static Property<WaterRecord> syncAt = new Property<>(__INSTANCE, 8, 9, long.class, "syncAt");

    public final static Property<WaterRecord> updatedAt = new Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");

    public final static Property<WaterRecord> uuid = new Property<>(__INSTANCE, 10, 11, String.class, "uuid");

    public final static Property<WaterRecord> ymd = new Property<>(__INSTANCE, 11, 12, String.class, "ymd");

    /**
     * volume is the only double; the cursor sends it in the last value pair of its middle collect
     * call.
     */
    public final static Property<WaterRecord> volume = new Property<>(__INSTANCE, 12, 13, double.class, "volume");

    /**
     * Elements follow the indexes 0 through 12 given above, with index and model id differing by
     * one each time. The array must follow the property fields, or it would be built from nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WaterRecord>[] __ALL_PROPERTIES = new Property[]{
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
            volume
    };

    /**
     * Declared after id so that it refers to the initialized Property; getIdProperty returns it.
     */
    public final static Property<WaterRecord> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<WaterRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<WaterRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WaterRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WaterRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WaterRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id through the entity's own getter. The single shared instance in __ID_GETTER is
     * what WaterRecordCursor calls in getId.
     */
    static final class WaterRecordIdGetter implements IdGetter<WaterRecord> {
        public long getId(WaterRecord object) {
            return object.getId();
        }
    }

}
