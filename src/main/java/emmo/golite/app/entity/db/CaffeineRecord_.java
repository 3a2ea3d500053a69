/*
 * Describes the CaffeineRecord entity to ObjectBox: its name, entity ID 16, cursor factory and
 * thirteen properties counting the ID. CaffeineRecordCursor reads each Property's id field to key
 * its native writes. The EntityInfo getters return these static values. Unlike the chat metadata
 * it declares no relation.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "CaffeineRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CaffeineRecord_ implements EntityInfo<CaffeineRecord> {

    /**
     * Must precede the Property fields, which take it as owner during static initialisation.
     */
    public static final CaffeineRecord_ __INSTANCE = new CaffeineRecord_();

    public static final String __DB_NAME = "CaffeineRecord";
    public static final int __ENTITY_ID = 16;
    public static final String __ENTITY_NAME = "CaffeineRecord";
    public static final Class<CaffeineRecord> __ENTITY_CLASS = CaffeineRecord.class;
    public static final CursorFactory<CaffeineRecord> __CURSOR_FACTORY = new CaffeineRecordCursor.Factory();

    /**
     * Arguments are owner, ordinal, property ID, Java type and name, plus an ID flag and column
     * name for the ID property only. IDs run one above ordinals, so volume has ordinal 12 and ID
     * 13.
     */
    public final static io.objectbox.Property<CaffeineRecord> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * createdAt, date, syncAt and updatedAt are typed long, so the cursor writes them through long
     * slots split across its calls.
     */
    public final static io.objectbox.Property<CaffeineRecord> createdAt = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "createdAt");
    public final static io.objectbox.Property<CaffeineRecord> date = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "date");
    /**
     * Declared boolean, but the cursor writes it through an int slot as 1 or 0.
     */
    public final static io.objectbox.Property<CaffeineRecord> hasSynced = new io.objectbox.Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");
    public final static io.objectbox.Property<CaffeineRecord> hkUUID = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");
    public final static io.objectbox.Property<CaffeineRecord> source = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "source");
    public final static io.objectbox.Property<CaffeineRecord> sourceBundleIdentifier = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");
    public final static io.objectbox.Property<CaffeineRecord> sourceDes = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");
    public final static io.objectbox.Property<CaffeineRecord> syncAt = new io.objectbox.Property<>(__INSTANCE, 8, 9, long.class, "syncAt");
    public final static io.objectbox.Property<CaffeineRecord> updatedAt = new io.objectbox.Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");
    public final static io.objectbox.Property<CaffeineRecord> uuid = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "uuid");
    public final static io.objectbox.Property<CaffeineRecord> ymd = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "ymd");
    /**
     * volume is the only double property, which is why the cursor uses the double slot of its
     * middle collect call.
     */
    public final static io.objectbox.Property<CaffeineRecord> volume = new io.objectbox.Property<>(__INSTANCE, 12, 13, double.class, "volume");

    /**
     * Order follows the ordinals 0 to 12; getAllProperties hands back this same array.
     */
    public final static io.objectbox.Property<CaffeineRecord>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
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

    public final static io.objectbox.Property<CaffeineRecord> __ID_PROPERTY = id;
    /**
     * Package-private so CaffeineRecordCursor can use it as its ID_GETTER.
     */
    final static CaffeineRecord_.CaffeineRecordIdGetter __ID_GETTER = new CaffeineRecord_.CaffeineRecordIdGetter();

    @SuppressWarnings("unchecked")
    @Override
    public io.objectbox.Property<CaffeineRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __DB_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<CaffeineRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<CaffeineRecord> getEntityClass() {
        return CaffeineRecord.class;
    }

    @Override
    public io.objectbox.internal.IdGetter<CaffeineRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class CaffeineRecordIdGetter
            implements io.objectbox.internal.IdGetter<CaffeineRecord> {
        @Override
        public long getId(CaffeineRecord o) {
            return o.getId();
        }
    }

    @Override
    public io.objectbox.internal.CursorFactory<CaffeineRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
