/*
 * Describes the CircumferenceRecord entity to the ObjectBox store as static metadata: database
 * name, entity id, fourteen Property descriptors, which one is the id, an IdGetter and the factory
 * for CircumferenceRecordCursor. The EntityInfo getters return these constants unchanged.
 * CircumferenceRecordCursor copies the property ids from here to tag values when it writes, so the
 * ids in this file decide where each field is stored.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CircumferenceRecord_ implements EntityInfo<CircumferenceRecord> {

    public static final String __DB_NAME = "CircumferenceRecord";

    /**
     * Returned by getEntityId to identify this type in the store's model.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "CircumferenceRecord";

    public static final Class<CircumferenceRecord> __ENTITY_CLASS = CircumferenceRecord.class;

    public static final CursorFactory<CircumferenceRecord> __CURSOR_FACTORY = new CircumferenceRecordCursor.Factory();

    @Internal
    static final CircumferenceRecordIdGetter __ID_GETTER = new CircumferenceRecordIdGetter();

    /**
     * Must be created before the Property fields below, which take it as their owner; static
     * fields initialize in textual order, so placing it later would leave them with a null owner.
     */
    public final static CircumferenceRecord_ __INSTANCE = new CircumferenceRecord_();

    /**
     * Arguments are owner, ordinal, property id, type, name, an is-id flag and database name; each
     * id is its ordinal plus one, so part is ordinal 12 with id 13.
     */
    public final static Property<CircumferenceRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CircumferenceRecord> createdAt = new Property<>(__INSTANCE, 1, 2, long.class, "createdAt");

    public final static Property<CircumferenceRecord> date = new Property<>(__INSTANCE, 2, 3, long.class, "date");

    /**
     * Declared boolean, yet CircumferenceRecordCursor writes it into an int slot as 1 or 0.
     */
    public final static Property<CircumferenceRecord> hasSynced = new Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");

    public final static Property<CircumferenceRecord> hkUUID = new Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");

    public final static Property<CircumferenceRecord> source = new Property<>(__INSTANCE, 5, 6, String.class, "source");

    public final static Property<CircumferenceRecord> sourceBundleIdentifier = new Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");

    public final static Property<CircumferenceRecord> sourceDes = new Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");

    public final static Property<CircumferenceRecord> syncAt = new Property<>(__INSTANCE, 8, 9, long.class, "syncAt");

    public final static Property<CircumferenceRecord> updatedAt = new Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");

    public final static Property<CircumferenceRecord> uuid = new Property<>(__INSTANCE, 10, 11, String.class, "uuid");

    public final static Property<CircumferenceRecord> ymd = new Property<>(__INSTANCE, 11, 12, String.class, "ymd");

    public final static Property<CircumferenceRecord> part = new Property<>(__INSTANCE, 12, 13, String.class, "part");

    /**
     * The only double property, which is why the cursor puts it in the single double slot of
     * collect313311.
     */
    public final static Property<CircumferenceRecord> valueCM = new Property<>(__INSTANCE, 13, 14, double.class, "valueCM");

    /**
     * Kept in ordinal order, so an index into this array equals that property's ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CircumferenceRecord>[] __ALL_PROPERTIES = new Property[]{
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
            part,
            valueCM
    };

    /**
     * The cursor never collects this as a value; it passes the entity's id as the key of its final
     * collect call instead.
     */
    public final static Property<CircumferenceRecord> __ID_PROPERTY = id;

    @Override
    @Internal
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    @Internal
    public Class<CircumferenceRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    @Internal
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    @Internal
    public Property<CircumferenceRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    @Internal
    public Property<CircumferenceRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    @Internal
    public IdGetter<CircumferenceRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    @Internal
    public CursorFactory<CircumferenceRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    @Internal
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Internal
    static final class CircumferenceRecordIdGetter implements IdGetter<CircumferenceRecord> {
        @Override
        public long getId(CircumferenceRecord object) {
            return object.getId();
        }
    }

}
