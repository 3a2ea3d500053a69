/*
 * Describes the FoodMealRecord entity to ObjectBox: its store name, entity id 6, eleven typed
 * properties including a byte array, cursor factory, id accessor and a to-one relation to
 * DailyRecord. The EntityInfo methods return the static fields, and queries use the public
 * Property fields as column handles. The relation ties the dailyRecordId long property to the
 * dailyRecord ToOne held on each entity, so a link is stored as that id. Static fields initialize
 * in textual order, so __INSTANCE is built before the properties and the relation that reference
 * it.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * ObjectBox生成的元数据：描述实体、属性及其数据库映射。
 */
public final class FoodMealRecord_ implements EntityInfo<FoodMealRecord> {

    public static final String __DB_NAME = "FoodMealRecord";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "FoodMealRecord";

    public static final Class<FoodMealRecord> __ENTITY_CLASS = emmo.golite.app.entity.db.FoodMealRecord.class;

    public static final CursorFactory<FoodMealRecord> __CURSOR_FACTORY = new FoodMealRecordCursor.Factory();
    static final FoodMealRecordIdGetter __ID_GETTER = new FoodMealRecordIdGetter();

    public final static FoodMealRecord_ __INSTANCE = new FoodMealRecord_();

    public final static Property<FoodMealRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<FoodMealRecord> analysis = new Property<>(__INSTANCE, 1, 2, String.class, "analysis");
    public final static Property<FoodMealRecord> content = new Property<>(__INSTANCE, 2, 3, String.class, "content");
    public final static Property<FoodMealRecord> mealType = new Property<>(__INSTANCE, 3, 4, String.class, "mealType");
    public final static Property<FoodMealRecord> medias = new Property<>(__INSTANCE, 4, 5, String.class, "medias");
    /**
     * From here the ordinal and the model property id diverge: calorieSource has ordinal 5 but id
     * 9, calorie has 6 but 10, and updateAt takes ordinal 7 with id 6. The ordinal follows array
     * position, while the id stays fixed for each property.
     */
    public final static Property<FoodMealRecord> calorieSource = new Property<>(__INSTANCE, 5, 9, String.class, "calorieSource");
    public final static Property<FoodMealRecord> calorie = new Property<>(__INSTANCE, 6, 10, int.class, "calorie");
    public final static Property<FoodMealRecord> updateAt = new Property<>(__INSTANCE, 7, 6, long.class, "updateAt");
    public final static Property<FoodMealRecord> uuid = new Property<>(__INSTANCE, 8, 7, String.class, "uuid");
    /**
     * Holds the target DailyRecord's id and serves as the key property of the dailyRecord relation
     * below.
     */
    public final static Property<FoodMealRecord> dailyRecordId = new Property<>(__INSTANCE, 9, 8, long.class, "dailyRecordId");
    public final static Property<FoodMealRecord> recognitionResultData = new Property<>(__INSTANCE, 10, 11, byte[].class, "recognitionResultData");

    /**
     * Position in this array must equal each property's ordinal, not its model id; for example,
     * recognitionResultData sits at index 10 with id 11.
     */
    @SuppressWarnings("unchecked")
    public final static Property<FoodMealRecord>[] __ALL_PROPERTIES = new Property[]{id, analysis, content, mealType, medias, calorieSource, calorie, updateAt, uuid, dailyRecordId, recognitionResultData};

    @Override
    public Property<FoodMealRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<FoodMealRecord> getIdProperty() {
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
    public Class<FoodMealRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 6;
    }

    @Override
    public IdGetter<FoodMealRecord> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Must stay below id, because a static field read before its initializer runs is still null.
     */
    public final static Property<FoodMealRecord> __ID_PROPERTY = id;

    @Override
    public CursorFactory<FoodMealRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class FoodMealRecordIdGetter implements IdGetter<FoodMealRecord> {
        @Override
        public long getId(FoodMealRecord object) {
            return object.getId();
        }
    }

    /**
     * 关系"dailyRecordId"到"id"（{@link FoodMealRecord#dailyRecord}）。
     */
    public static final RelationInfo<FoodMealRecord, DailyRecord> dailyRecord = new RelationInfo<>(__INSTANCE, DailyRecord_.__INSTANCE,
            dailyRecordId, new ToOneGetter<FoodMealRecord, DailyRecord>() {
        // Hands the relation the entity's own ToOne field, so the store can read and set the
        // linked DailyRecord through it.
        @Override
        public ToOne<DailyRecord> getToOne(FoodMealRecord entity) {
            return entity.dailyRecord;
        }
    });

}
