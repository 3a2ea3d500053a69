/*
 * Describes the AIChatRoom entity to ObjectBox: its name, entity ID 15, cursor factory, six
 * properties and the to-many messages relation. AIChatRoomCursor reads property IDs from here. The
 * messages RelationInfo points back at AIChatMessage_.roomId, so both metadata classes depend on
 * that one column. The EntityInfo getters return the static values.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * Properties for entity "AIChatRoom". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AIChatRoom_ implements EntityInfo<AIChatRoom> {

    /**
     * Declared before the properties because static initialisation runs in order and each Property
     * needs this owner.
     */
    public static final AIChatRoom_ __INSTANCE = new AIChatRoom_();

    public static final String __DB_NAME = "AIChatRoom";
    public static final int __ENTITY_ID = 15;
    public static final String __ENTITY_NAME = "AIChatRoom";
    public static final Class<AIChatRoom> __ENTITY_CLASS = AIChatRoom.class;
    public static final CursorFactory<AIChatRoom> __CURSOR_FACTORY = new AIChatRoomCursor.Factory();

    /**
     * Ordinal comes before ID: roomName has ordinal 1 and ID 2, trainer ordinal 2 and ID 3, and
     * AIChatRoomCursor keys its writes by these IDs.
     */
    public final static io.objectbox.Property<AIChatRoom> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<AIChatRoom> roomName = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "roomName");
    public final static io.objectbox.Property<AIChatRoom> trainer = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "trainer");
    public final static io.objectbox.Property<AIChatRoom> lastUpdated = new io.objectbox.Property<>(__INSTANCE, 3, 4, long.class, "lastUpdated");
    public final static io.objectbox.Property<AIChatRoom> uuid = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "uuid");
    public final static io.objectbox.Property<AIChatRoom> isDelete = new io.objectbox.Property<>(__INSTANCE, 5, 6, boolean.class, "isDelete");

    /**
     * Order matches the ordinals 0 to 5.
     */
    public final static io.objectbox.Property<AIChatRoom>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            roomName,
            trainer,
            lastUpdated,
            uuid,
            isDelete
    };

    public final static io.objectbox.Property<AIChatRoom> __ID_PROPERTY = id;
    final static AIChatRoom_.AIChatRoomIdGetter __ID_GETTER = new AIChatRoom_.AIChatRoomIdGetter();

    /**
     * The to-many is a backlink with no column on the room: it is resolved by matching
     * AIChatMessage roomId against a room's ID. The two getters let the store read the room's
     * messages list and each message's room ToOne.
     */
    public final static io.objectbox.relation.RelationInfo<AIChatRoom, AIChatMessage> messages = new io.objectbox.relation
            .RelationInfo<>(__INSTANCE, AIChatMessage_.__INSTANCE,
            new io.objectbox.internal.ToManyGetter<AIChatRoom, AIChatMessage>() {
                @Override
                public List<AIChatMessage> getToMany(AIChatRoom entity) {
                    return entity.messages;
                }
            }, AIChatMessage_.roomId,
            new io.objectbox.internal.ToOneGetter<AIChatMessage, AIChatRoom>() {
                @Override
                public io.objectbox.relation.ToOne<AIChatRoom> getToOne(AIChatMessage entity) {
                    return entity.room;
                }
            });

    @SuppressWarnings("unchecked")
    @Override
    public io.objectbox.Property<AIChatRoom> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        // Returns __DB_NAME, which has the same text as __ENTITY_NAME.
        return __DB_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<AIChatRoom>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<AIChatRoom> getEntityClass() {
        return AIChatRoom.class;
    }

    @Override
    public io.objectbox.internal.IdGetter<AIChatRoom> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class AIChatRoomIdGetter
            implements io.objectbox.internal.IdGetter<AIChatRoom> {
        @Override
        public long getId(AIChatRoom o) {
            return o.getId();
        }
    }

    @Override
    public io.objectbox.internal.CursorFactory<AIChatRoom> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
