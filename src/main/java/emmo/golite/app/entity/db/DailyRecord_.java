/*
 * Describes the DailyRecord entity to the ObjectBox store as static metadata: database name,
 * entity id, twenty Property descriptors, which one is the id, an IdGetter, the factory for
 * DailyRecordCursor, and the meals relation to FoodMealRecord. The EntityInfo getters return these
 * constants unchanged. DailyRecordCursor reads the property ids here when writing, and meals ties
 * DailyRecord.meals to FoodMealRecord.dailyRecord through FoodMealRecord's dailyRecordId property.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class DailyRecord_ implements EntityInfo<DailyRecord> {

    public static final String __DB_NAME = "DailyRecord";

    /**
     * Returned by getEntityId to identify this type in the store's model.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "DailyRecord";

    public static final Class<DailyRecord> __ENTITY_CLASS = DailyRecord.class;

    public static final CursorFactory<DailyRecord> __CURSOR_FACTORY = new DailyRecordCursor.Factory();

    @Internal
    static final DailyRecordIdGetter __ID_GETTER = new DailyRecordIdGetter();

    /**
     * Must be created before the Property fields and meals below, which take it as their owner;
     * static fields initialize in textual order, so a later position would leave them with a null
     * owner.
     */
    public final static DailyRecord_ __INSTANCE = new DailyRecord_();

    /**
     * Arguments are owner, ordinal, property id, type, name, an is-id flag and database name; each
     * id is its ordinal plus one, so review is ordinal 19 with id 20.
     */
    public final static Property<DailyRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DailyRecord> createdAt = new Property<>(__INSTANCE, 1, 2, long.class, "createdAt");

    public final static Property<DailyRecord> date = new Property<>(__INSTANCE, 2, 3, long.class, "date");

    /**
     * Declared boolean, yet DailyRecordCursor writes it into an int slot as 1 or 0.
     */
    public final static Property<DailyRecord> hasSynced = new Property<>(__INSTANCE, 3, 4, boolean.class, "hasSynced");

    public final static Property<DailyRecord> hkUUID = new Property<>(__INSTANCE, 4, 5, String.class, "hkUUID");

    public final static Property<DailyRecord> source = new Property<>(__INSTANCE, 5, 6, String.class, "source");

    public final static Property<DailyRecord> sourceBundleIdentifier = new Property<>(__INSTANCE, 6, 7, String.class, "sourceBundleIdentifier");

    public final static Property<DailyRecord> sourceDes = new Property<>(__INSTANCE, 7, 8, String.class, "sourceDes");

    public final static Property<DailyRecord> syncAt = new Property<>(__INSTANCE, 8, 9, long.class, "syncAt");

    public final static Property<DailyRecord> updatedAt = new Property<>(__INSTANCE, 9, 10, long.class, "updatedAt");

    public final static Property<DailyRecord> uuid = new Property<>(__INSTANCE, 10, 11, String.class, "uuid");

    public final static Property<DailyRecord> ymd = new Property<>(__INSTANCE, 11, 12, String.class, "ymd");

    public final static Property<DailyRecord> backPhoto = new Property<>(__INSTANCE, 12, 13, String.class, "backPhoto");

    public final static Property<DailyRecord> frontPhoto = new Property<>(__INSTANCE, 13, 14, String.class, "frontPhoto");

    public final static Property<DailyRecord> mood = new Property<>(__INSTANCE, 14, 15, String.class, "mood");

    public final static Property<DailyRecord> period = new Property<>(__INSTANCE, 15, 16, String.class, "period");

    public final static Property<DailyRecord> poop = new Property<>(__INSTANCE, 16, 17, String.class, "poop");

    public final static Property<DailyRecord> sleep = new Property<>(__INSTANCE, 17, 18, String.class, "sleep");

    public final static Property<DailyRecord> sport = new Property<>(__INSTANCE, 18, 19, String.class, "sport");

    public final static Property<DailyRecord> review = new Property<>(__INSTANCE, 19, 20, String.class, "review");

    /**
     * Kept in ordinal order, so an index into this array equals that property's ordinal; meals is
     * a relation, not a Property, and is absent here.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DailyRecord>[] __ALL_PROPERTIES = new Property[]{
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
            backPhoto,
            frontPhoto,
            mood,
            period,
            poop,
            sleep,
            sport,
            review
    };

    /**
     * The cursor never collects this as a value; it passes the entity's id as the key of its final
     * collect call instead.
     */
    public final static Property<DailyRecord> __ID_PROPERTY = id;

    /**
     * A to-many backlink: a DailyRecord's meals are the FoodMealRecord objects whose dailyRecordId
     * holds this record's id. The first getter yields the list on the DailyRecord side and the
     * second the ToOne on each FoodMealRecord, so either side can be mapped onto dailyRecordId.
     * Nothing is stored on DailyRecord itself; DailyRecordCursor.put applies pending list changes
     * after the id is assigned.
     */
    public final static RelationInfo<DailyRecord, FoodMealRecord> meals = new RelationInfo<>(__INSTANCE, FoodMealRecord_.__INSTANCE,
            new ToManyGetter<DailyRecord, FoodMealRecord>() {
                @Override
                public List<FoodMealRecord> getToMany(DailyRecord entity) {
                    return entity.meals;
                }
            }, FoodMealRecord_.dailyRecordId, new ToOneGetter<FoodMealRecord, DailyRecord>() {
        @Override
        public ToOne<DailyRecord> getToOne(FoodMealRecord entity) {
            return entity.dailyRecord;
        }
    });

    @Override
    @Internal
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    @Internal
    public Class<DailyRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    @Internal
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    @Internal
    public Property<DailyRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    @Internal
    public Property<DailyRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    @Internal
    public IdGetter<DailyRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    @Internal
    public CursorFactory<DailyRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    @Internal
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Internal
    static final class DailyRecordIdGetter implements IdGetter<DailyRecord> {
        /**
         * Reads the id straight from the entity, so a null object throws NullPointerException.
         */
        @Override
        public long getId(DailyRecord object) {
            return object.getId();
        }
    }

}
