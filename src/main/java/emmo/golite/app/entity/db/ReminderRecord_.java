/*
 * Describes the ReminderRecord entity to the ObjectBox store: its name, model id, Java class, its
 * nine properties, which of them is the id, how to read an object's id and how to create its
 * cursor. The Property constants also serve as keys for queries. All state is static and final and
 * is built once when the class initializes. Every instance method only returns one of those
 * constants.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ReminderRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ReminderRecord_ implements EntityInfo<ReminderRecord> {

    public static final String __ENTITY_NAME = "ReminderRecord";

    public static final String __DB_NAME = "ReminderRecord";

    public static final int __ENTITY_ID = 8;

    public static final Class<ReminderRecord> __ENTITY_CLASS = ReminderRecord.class;

    public static final CursorFactory<ReminderRecord> __CURSOR_FACTORY = new ReminderRecordCursor.Factory();

    static final ReminderRecordIdGetter __ID_GETTER = new ReminderRecordIdGetter();

    /**
     * __INSTANCE must stay declared above the Property fields. Static fields initialize in textual
     * order and each Property receives __INSTANCE, so moving it below them would give every
     * Property a null owner.
     */
    public final static ReminderRecord_ __INSTANCE = new ReminderRecord_();

    /**
     * Each Property gets its owner, its index in __ALL_PROPERTIES, its model id, its Java type and
     * its name. Only id is also flagged as the id property and given the database name "id".
     */
    public final static Property<ReminderRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<ReminderRecord> createDate = new Property<>(__INSTANCE, 1, 2, long.class, "createDate");

    public final static Property<ReminderRecord> emoji = new Property<>(__INSTANCE, 2, 3, String.class, "emoji");

    public final static Property<ReminderRecord> isEnable = new Property<>(__INSTANCE, 3, 4, boolean.class, "isEnable");

    public final static Property<ReminderRecord> time = new Property<>(__INSTANCE, 4, 5, long.class, "time");

    public final static Property<ReminderRecord> title = new Property<>(__INSTANCE, 5, 6, String.class, "title");

    public final static Property<ReminderRecord> updateDate = new Property<>(__INSTANCE, 6, 7, long.class, "updateDate");

    public final static Property<ReminderRecord> uuid = new Property<>(__INSTANCE, 7, 8, String.class, "uuid");

    public final static Property<ReminderRecord> weekdays = new Property<>(__INSTANCE, 8, 9, String.class, "weekdays");

    /**
     * Elements follow the indexes the properties were given, 0 through 8. The array must be
     * declared after those fields, or it would be filled with nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ReminderRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            createDate,
            emoji,
            isEnable,
            time,
            title,
            updateDate,
            uuid,
            weekdays
    };

    /**
     * Must come after id for the same initialization-order reason; getIdProperty returns it.
     */
    public final static Property<ReminderRecord> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<ReminderRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ReminderRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ReminderRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ReminderRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ReminderRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Supplies ids by calling the entity's own getter. One shared instance is held in __ID_GETTER,
     * which the entity's cursor reads.
     */
    static final class ReminderRecordIdGetter implements IdGetter<ReminderRecord> {
        public long getId(ReminderRecord object) {
            return object.getId();
        }
    }

}
