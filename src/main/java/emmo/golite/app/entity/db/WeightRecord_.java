/*
 * Describes the WeightRecord entity to ObjectBox through one Property object per stored field,
 * plus the entity name, numeric entity id, class, cursor factory and id getter. The EntityInfo
 * methods return these static values. The store uses the factory to build the WeightRecordCursor
 * that reads and writes records. Every field is static and final and is set once, in declaration
 * order, when the class loads.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WeightRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WeightRecord_ implements EntityInfo<WeightRecord> {

    /**
     * Name of the entity inside the database, returned by getDbName; here it is the same text as
     * the entity name.
     */
    public static final String __DB_NAME = "WeightRecord";

    public static final int __ENTITY_ID = 10;

    public static final String __ENTITY_NAME = "WeightRecord";

    public static final Class<WeightRecord> __ENTITY_CLASS = WeightRecord.class;

    public static final CursorFactory<WeightRecord> __CURSOR_FACTORY = new WeightRecordCursor.Factory();

    static final WeightRecordIdGetter __ID_GETTER = new WeightRecordIdGetter();

    /**
     * Shared instance that each Property below receives as its owner. It must stay above them
     * because static fields initialise in textual order, so moving it lower would hand every
     * Property a null owner.
     */
    public final static WeightRecord_ __INSTANCE = new WeightRecord_();

    /**
     * Arguments are owner, ordinal position, model property id, Java type and name. The extra true
     * marks this as the id property, and "id" is its database name.
     */
    public final static io.objectbox.Property<WeightRecord> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<WeightRecord> createdAt = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "createdAt");

    public final static io.objectbox.Property<WeightRecord> date = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "date");

    public final static io.objectbox.Property<WeightRecord> hasSynced = new io.objectbox.Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");

    public final static io.objectbox.Property<WeightRecord> hkUUID = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");

    public final static io.objectbox.Property<WeightRecord> source = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "source");

    public final static io.objectbox.Property<WeightRecord> sourceBundleIdentifier = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");

    public final static io.objectbox.Property<WeightRecord> sourceDes = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");

    public final static io.objectbox.Property<WeightRecord> syncAt = new io.objectbox.Property<>(__INSTANCE, 8, 9, long.class, "syncAt");

    public final static io.objectbox.Property<WeightRecord> updatedAt = new io.objectbox.Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");

    public final static io.objectbox.Property<WeightRecord> uuid = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "uuid");

    public final static io.objectbox.Property<WeightRecord> ymd = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "ymd");

    public final static io.objectbox.Property<WeightRecord> morningValue = new io.objectbox.Property<>(__INSTANCE, 12, 13, double.class, "morningValue");

    public final static io.objectbox.Property<WeightRecord> morningSyncedAt = new io.objectbox.Property<>(__INSTANCE, 13, 14, long.class, "morningSyncedAt");

    public final static io.objectbox.Property<WeightRecord> hasSyncedMorning = new io.objectbox.Property<>(__INSTANCE, 14, 15, boolean.class, "hasSyncedMorning");

    public final static io.objectbox.Property<WeightRecord> eveningValue = new io.objectbox.Property<>(__INSTANCE, 15, 16, double.class, "eveningValue");

    public final static io.objectbox.Property<WeightRecord> eveningSyncedAt = new io.objectbox.Property<>(__INSTANCE, 16, 17, long.class, "eveningSyncedAt");

    public final static io.objectbox.Property<WeightRecord> hasSyncedEvening = new io.objectbox.Property<>(__INSTANCE, 17, 18, boolean.class, "hasSyncedEvening");

    /**
     * Ordinal and property id need not match. bfpValue sits at ordinal 18 but has property id 20,
     * while note has ordinal 19 and id 19, so any lookup must use the right one of the two
     * numbers.
     */
    public final static io.objectbox.Property<WeightRecord> bfpValue = new io.objectbox.Property<>(__INSTANCE, 18, 20, double.class, "bfpValue");

    public final static io.objectbox.Property<WeightRecord> note = new io.objectbox.Property<>(__INSTANCE, 19, 19, String.class, "note");

    /**
     * Entries follow the ordinals, from id at position 0 to note at 19. This array must be
     * declared after every Property field, or those slots would still be null when it is built.
     * The unchecked cast is needed because Java cannot create a generic array directly.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<WeightRecord>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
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
            morningValue,
            morningSyncedAt,
            hasSyncedMorning,
            eveningValue,
            eveningSyncedAt,
            hasSyncedEvening,
            bfpValue,
            note
    };

    /**
     * Same object as id, so getIdProperty() == WeightRecord_.id holds.
     */
    public final static io.objectbox.Property<WeightRecord> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<WeightRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the shared array itself, so a write into it changes what every caller sees.
     */
    @Override
    public io.objectbox.Property<WeightRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<WeightRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WeightRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WeightRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads an entity's key through its getId accessor; one instance is shared through
     * __ID_GETTER.
     */
    static final class WeightRecordIdGetter implements IdGetter<WeightRecord> {

        @Override
        public long getId(WeightRecord object) {
            return object.getId();
        }
    }

}
