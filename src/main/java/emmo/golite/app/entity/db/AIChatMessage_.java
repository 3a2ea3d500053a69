/*
 * Describes the AIChatMessage entity to ObjectBox: its name, entity ID, cursor factory, seven
 * properties and a to-one relation to AIChatRoom. The single __INSTANCE is passed to
 * AIChatMessageCursor and serves as owner of every Property and of the RelationInfo. The cursor
 * reads each property's id field to key its native writes. The EntityInfo getters just return
 * these static values.
 */
package emmo.golite.app.entity.db;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "AIChatMessage". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AIChatMessage_ implements EntityInfo<AIChatMessage> {

    /**
     * Must stay above the properties: static fields initialise top to bottom and each Property
     * takes this as its owner, so moving it lower would hand them null.
     */
    public static final AIChatMessage_ __INSTANCE = new AIChatMessage_();

    public static final String __DB_NAME = "AIChatMessage";
    public static final int __ENTITY_ID = 14;
    public static final String __ENTITY_NAME = "AIChatMessage";
    public static final Class<AIChatMessage> __ENTITY_CLASS = AIChatMessage.class;
    public static final CursorFactory<AIChatMessage> __CURSOR_FACTORY = new AIChatMessageCursor.Factory();

    /**
     * Arguments are owner, ordinal, property ID, Java type and name; for text that is ordinal 1
     * and ID 2, so AIChatMessageCursor's __ID_text is 2. The trailing true and "id" mark this as
     * the ID property.
     */
    public final static io.objectbox.Property<AIChatMessage> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<AIChatMessage> text = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "text");
    public final static io.objectbox.Property<AIChatMessage> isMe = new io.objectbox.Property<>(__INSTANCE, 2, 3, boolean.class, "isMe");
    public final static io.objectbox.Property<AIChatMessage> date = new io.objectbox.Property<>(__INSTANCE, 3, 4, long.class, "date");
    public final static io.objectbox.Property<AIChatMessage> uuid = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "uuid");
    public final static io.objectbox.Property<AIChatMessage> isDelete = new io.objectbox.Property<>(__INSTANCE, 5, 6, boolean.class, "isDelete");
    public final static io.objectbox.Property<AIChatMessage> roomId = new io.objectbox.Property<>(__INSTANCE, 6, 7, long.class, "roomId");

    /**
     * Order follows the ordinals 0 to 6 given above, and getAllProperties returns this same array.
     */
    public final static io.objectbox.Property<AIChatMessage>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            text,
            isMe,
            date,
            uuid,
            isDelete,
            roomId
    };

    public final static io.objectbox.Property<AIChatMessage> __ID_PROPERTY = id;
    /**
     * Package-private so AIChatMessageCursor can share it as its ID_GETTER.
     */
    final static AIChatMessage_.AIChatMessageIdGetter __ID_GETTER = new AIChatMessage_.AIChatMessageIdGetter();

    /**
     * Links a message to AIChatRoom through roomId, the column holding the room's ID; the getter
     * exposes the entity's room field so the store can reach its ToOne.
     */
    public final static io.objectbox.relation.RelationInfo<AIChatMessage, AIChatRoom> room = new io.objectbox.relation
            .RelationInfo<>(__INSTANCE, AIChatRoom_.__INSTANCE, roomId, new io.objectbox.internal.ToOneGetter<AIChatMessage, AIChatRoom>() {
        @Override
        public io.objectbox.relation.ToOne<AIChatRoom> getToOne(AIChatMessage entity) {
            return entity.room;
        }
    });

    @SuppressWarnings("unchecked")
    @Override
    public io.objectbox.Property<AIChatMessage> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        // Returns __DB_NAME, which holds the same text as __ENTITY_NAME.
        return __DB_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<AIChatMessage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<AIChatMessage> getEntityClass() {
        return AIChatMessage.class;
    }

    @Override
    public io.objectbox.internal.IdGetter<AIChatMessage> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class AIChatMessageIdGetter
            implements io.objectbox.internal.IdGetter<AIChatMessage> {
        @Override
        public long getId(AIChatMessage o) {
            return o.getId();
        }
    }

    @Override
    public io.objectbox.internal.CursorFactory<AIChatMessage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
