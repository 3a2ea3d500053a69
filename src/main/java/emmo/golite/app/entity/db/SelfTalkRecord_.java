/*
 * Describes the SelfTalkRecord entity to the ObjectBox store: its name, model id, Java class, its
 * seven properties, which of them is the id, how to read an object's id and how to create its
 * cursor. SelfTalkRecordCursor copies its property ids from these constants, and the constants
 * also serve as query keys. All state is static and final and is set once at class initialization;
 * every instance method returns one of those constants.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SelfTalkRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SelfTalkRecord_ implements EntityInfo<SelfTalkRecord> {

    public static final String __ENTITY_NAME = "SelfTalkRecord";

    public static final String __DB_NAME = "SelfTalkRecord";

    public static final int __ENTITY_ID = 13;

    public static final Class<SelfTalkRecord> __ENTITY_CLASS = SelfTalkRecord.class;

    public static final CursorFactory<SelfTalkRecord> __CURSOR_FACTORY = new SelfTalkRecordCursor.Factory();

    static final SelfTalkRecordIdGetter __ID_GETTER = new SelfTalkRecordIdGetter();

    /**
     * Keep __INSTANCE above the Property fields. Static initializers run in textual order, and
     * each Property is handed __INSTANCE, so declaring it later would give them a null owner.
     */
    public final static SelfTalkRecord_ __INSTANCE = new SelfTalkRecord_();

    /**
     * The arguments are the owner, the index in __ALL_PROPERTIES, the model id, the type and the
     * name. id alone is flagged as the id property and given the database name "id".
     */
    public final static Property<SelfTalkRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<SelfTalkRecord> text = new Property<>(__INSTANCE, 1, 2, String.class, "text");

    public final static Property<SelfTalkRecord> colorHex = new Property<>(__INSTANCE, 2, 3, String.class, "colorHex");

    public final static Property<SelfTalkRecord> createdAt = new Property<>(__INSTANCE, 3, 4, long.class, "createdAt");

    public final static Property<SelfTalkRecord> uuid = new Property<>(__INSTANCE, 4, 5, String.class, "uuid");

    /**
     * updatedAt sits at index 5 with model id 7, while isDelete sits at index 6 with id 6. Index
     * and id need not match, and SelfTalkRecordCursor reads each property's id field, so it is
     * unaffected by the array order.
     */
    public final static Property<SelfTalkRecord> updatedAt = new Property<>(__INSTANCE, 5, 7, long.class, "updatedAt");

    public final static Property<SelfTalkRecord> isDelete = new Property<>(__INSTANCE, 6, 6, boolean.class, "isDelete");

    /**
     * Elements follow the indexes 0 through 6 given above. The array must come after the property
     * fields, or it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<SelfTalkRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            text,
            colorHex,
            createdAt,
            uuid,
            updatedAt,
            isDelete
    };

    public final static Property<SelfTalkRecord> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<SelfTalkRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<SelfTalkRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SelfTalkRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SelfTalkRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SelfTalkRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id through the entity's getter. SelfTalkRecordCursor uses the single shared
     * instance in __ID_GETTER for its getId.
     */
    static final class SelfTalkRecordIdGetter implements IdGetter<SelfTalkRecord> {
        public long getId(SelfTalkRecord object) {
            return object.getId();
        }
    }

}
