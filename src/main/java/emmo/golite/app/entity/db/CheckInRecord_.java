/*
 * Describes the CheckInRecord entity to the ObjectBox store as static metadata: its database name,
 * entity id, five Property descriptors, which one is the id, an IdGetter and the factory for
 * CheckInRecordCursor. The EntityInfo getters return these constants unchanged, and queries can
 * use the public Property fields directly.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CheckInRecord_ implements EntityInfo<CheckInRecord> {

    public static final String __DB_NAME = "CheckInRecord";

    /**
     * Returned by getEntityId to identify this type in the store's model.
     */
    public static final int __ENTITY_ID = 12;

    public static final String __ENTITY_NAME = "CheckInRecord";

    public static final Class<CheckInRecord> __ENTITY_CLASS = CheckInRecord.class;

    public static final CursorFactory<CheckInRecord> __CURSOR_FACTORY = new CheckInRecordCursor.Factory();

    @Internal
    static final CheckInRecordIdGetter __ID_GETTER = new CheckInRecordIdGetter();

    /**
     * Must be created before the Property fields below, which take it as their owner; static
     * fields initialize in textual order, so moving this line after them would hand them a null
     * owner.
     */
    public final static CheckInRecord_ __INSTANCE = new CheckInRecord_();

    /**
     * Arguments are owner, ordinal, property id, type, name, an is-id flag and database name;
     * ordinals count from 0 and ids from 1, so ymd is ordinal 4 with id 5.
     */
    public final static Property<CheckInRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CheckInRecord> createAt = new Property<>(__INSTANCE, 1, 2, long.class, "createAt");

    public final static Property<CheckInRecord> date = new Property<>(__INSTANCE, 2, 3, long.class, "date");

    public final static Property<CheckInRecord> source = new Property<>(__INSTANCE, 3, 4, String.class, "source");

    public final static Property<CheckInRecord> ymd = new Property<>(__INSTANCE, 4, 5, String.class, "ymd");

    /**
     * Listed in ordinal order, so each property's index here equals its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CheckInRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            createAt,
            date,
            source,
            ymd
    };

    public final static Property<CheckInRecord> __ID_PROPERTY = id;

    @Override
    @Internal
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    @Internal
    public Class<CheckInRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    @Internal
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    @Internal
    public Property<CheckInRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    @Internal
    public Property<CheckInRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    @Internal
    public IdGetter<CheckInRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    @Internal
    public CursorFactory<CheckInRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    @Internal
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Internal
    static final class CheckInRecordIdGetter implements IdGetter<CheckInRecord> {
        @Override
        public long getId(CheckInRecord object) {
            return object.getId();
        }
    }

}
