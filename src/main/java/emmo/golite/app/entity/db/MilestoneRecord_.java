/*
 * Describes the MilestoneRecord entity to ObjectBox: its store name, entity id 7, eight properties
 * including two double weight fields, cursor factory and id accessor, each held in static fields
 * that the EntityInfo methods return. Static fields initialize in textual order, so __INSTANCE
 * precedes every Property built against it, and __ALL_PROPERTIES follows all eight.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox生成的元数据：描述实体、属性及其数据库映射。
 */
public final class MilestoneRecord_ implements EntityInfo<MilestoneRecord> {

    public static final String __DB_NAME = "MilestoneRecord";

    /**
     * getEntityId returns the literal 7 rather than this constant, so both must change together.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "MilestoneRecord";

    public static final Class<MilestoneRecord> __ENTITY_CLASS = emmo.golite.app.entity.db.MilestoneRecord.class;

    public static final CursorFactory<MilestoneRecord> __CURSOR_FACTORY = new MilestoneRecordCursor.Factory();
    static final MilestoneRecordIdGetter __ID_GETTER = new MilestoneRecordIdGetter();

    public final static MilestoneRecord_ __INSTANCE = new MilestoneRecord_();

    /**
     * Flagged as the id property; ordinals 0 to 7 pair with property ids 1 to 8, so each id is one
     * higher than its ordinal.
     */
    public final static Property<MilestoneRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<MilestoneRecord> createdAt = new Property<>(__INSTANCE, 1, 2, long.class, "createdAt");
    public final static Property<MilestoneRecord> startDate = new Property<>(__INSTANCE, 2, 3, long.class, "startDate");
    public final static Property<MilestoneRecord> endDate = new Property<>(__INSTANCE, 3, 4, long.class, "endDate");
    public final static Property<MilestoneRecord> startWeightKG = new Property<>(__INSTANCE, 4, 5, double.class, "startWeightKG");
    public final static Property<MilestoneRecord> targetWeightKG = new Property<>(__INSTANCE, 5, 6, double.class, "targetWeightKG");
    public final static Property<MilestoneRecord> updatedAt = new Property<>(__INSTANCE, 6, 7, long.class, "updatedAt");
    public final static Property<MilestoneRecord> uuid = new Property<>(__INSTANCE, 7, 8, String.class, "uuid");

    /**
     * The index in this array equals each property's ordinal; for example, index 4 holds
     * startWeightKG.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MilestoneRecord>[] __ALL_PROPERTIES = new Property[]{id, createdAt, startDate, endDate, startWeightKG, targetWeightKG, updatedAt, uuid};

    @Override
    public Property<MilestoneRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MilestoneRecord> getIdProperty() {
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
    public Class<MilestoneRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public IdGetter<MilestoneRecord> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Stays after id so that it copies an already assigned property rather than null.
     */
    public final static Property<MilestoneRecord> __ID_PROPERTY = id;

    @Override
    public CursorFactory<MilestoneRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class MilestoneRecordIdGetter implements IdGetter<MilestoneRecord> {
        /**
         * Called by the store to read an object's key from its id field.
         */
        @Override
        public long getId(MilestoneRecord object) {
            return object.getId();
        }
    }

}
