/*
 * Describes the stored schema of fourteen entities to the ObjectBox store and returns a store
 * builder that knows each of them. builder() first calls getModel(), which runs one buildEntity
 * method per entity against a shared ModelBuilder and turns the result into bytes. It then
 * registers each entity's generated info object, so the store can map Java objects onto that
 * schema. Every entity, property and index carries a small numeric id plus a long uid, and the
 * highest ids in use are recorded on the model. The model bytes and the registered entity infos
 * describe the same set of entities.
 */
package emmo.golite.app.entity.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Helper class to create the database store builder via {@link #builder()}.
 */
public class MyObjectBox {

    /**
     * Each call rebuilds the model bytes and returns a new, unconfigured builder; nothing is
     * cached between calls. The bytes exist before any entity is registered because the
     * constructor takes them.
     */
    public static io.objectbox.BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Registration follows the alphabetical order of entity names, the same order getModel()
        // builds them in. Each __INSTANCE is the generated entity info the store uses to read and
        // write that Java type.
        builder.entity(AIChatMessage_.__INSTANCE);
        builder.entity(AIChatRoom_.__INSTANCE);
        builder.entity(CaffeineRecord_.__INSTANCE);
        builder.entity(CheckInRecord_.__INSTANCE);
        builder.entity(CircumferenceRecord_.__INSTANCE);
        builder.entity(DailyRecord_.__INSTANCE);
        builder.entity(FastingRecord_.__INSTANCE);
        builder.entity(FoodMealRecord_.__INSTANCE);
        builder.entity(MilestoneRecord_.__INSTANCE);
        builder.entity(ReminderRecord_.__INSTANCE);
        builder.entity(SelfTalkRecord_.__INSTANCE);
        builder.entity(WaterRecord_.__INSTANCE);
        builder.entity(WeightRecord_.__INSTANCE);
        builder.entity(WorkoutRecord_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity ids here run from 3 to 16, and 16 belongs to CaffeineRecord, so this id and uid
        // repeat CaffeineRecord's own pair.
        modelBuilder.lastEntityId(16, 8352214044946893135L);
        // Index ids 1 to 8 are spread over the entities. Index 8 with this uid is the one on
        // AIChatRoom.lastUpdated, the highest in use.
        modelBuilder.lastIndexId(8, 1429562987079232005L);
        // No entity declares a standalone relation, so this stays at 0. The two links in this
        // model, AIChatMessage.roomId and FoodMealRecord.dailyRecordId, are declared as properties
        // instead.
        modelBuilder.lastRelationId(0, 0L);
        // Each call opens one entity on the shared builder, adds its properties and closes it with
        // entityDone(), so these calls run one after another and never interleave.
        buildEntityAIChatMessage(modelBuilder);
        buildEntityAIChatRoom(modelBuilder);
        buildEntityCaffeineRecord(modelBuilder);
        buildEntityCheckInRecord(modelBuilder);
        buildEntityCircumferenceRecord(modelBuilder);
        buildEntityDailyRecord(modelBuilder);
        buildEntityFastingRecord(modelBuilder);
        buildEntityFoodMealRecord(modelBuilder);
        buildEntityMilestoneRecord(modelBuilder);
        buildEntityReminderRecord(modelBuilder);
        buildEntitySelfTalkRecord(modelBuilder);
        buildEntityWaterRecord(modelBuilder);
        buildEntityWeightRecord(modelBuilder);
        buildEntityWorkoutRecord(modelBuilder);
        // Serializes the whole model into a byte array, which builder() hands to the
        // BoxStoreBuilder constructor.
        return modelBuilder.build();
    }

    private static void buildEntityAIChatMessage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AIChatMessage");
            // The entity id/uid pair, 14 here, names this entity in the stored schema.
            // lastPropertyId repeats the pair of the highest property, roomId at 7. Every entity
            // method below follows this same pattern.
            entityBuilder.id(14, 8211232456683080193L).lastPropertyId(7, 5826271685589710345L);
            // Flag 1 appears only on the property named id, and every entity has one. The cursor's
            // ID getter reads that property as the primary key.
            entityBuilder.property("id", 6).id(1, 320695051000020360L).flags(1);
            entityBuilder.property("text", 9).id(2, 6014251792225067425L);
            entityBuilder.property("isMe", 1).id(3, 1944681707935264915L);
            // In this model, every property with flag 8 also gets an index id. Here date carries
            // index 6, so queries that filter or sort messages by date can use that index.
            entityBuilder.property("date", 6).id(4, 1138618482865220331L).flags(8).indexId(6, 3238939013617940714L);
            entityBuilder.property("uuid", 9).id(5, 3819750507178075013L);
            entityBuilder.property("isDelete", 1).id(6, 8918896292248301152L);
            // This overload names a target entity, AIChatRoom, which makes roomId a link to a room
            // by its id. It takes flag 520 rather than the plain 8 and gets its own index, 7.
            entityBuilder.property("roomId", "AIChatRoom", 11).id(7, 5826271685589710345L).flags(520).indexId(7, 8476887540541536773L);

        entityBuilder.entityDone();
    }

    private static void buildEntityAIChatRoom(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AIChatRoom");
            // AIChatRoom is the target of AIChatMessage.roomId. Its highest property is isDelete
            // at 6, which lastPropertyId repeats.
            entityBuilder.id(15, 2182906918806725051L).lastPropertyId(6, 2201841698041159464L);
            entityBuilder.property("id", 6).id(1, 3845407104391574972L).flags(1);
            entityBuilder.property("roomName", 9).id(2, 22311127395253547L);
            entityBuilder.property("trainer", 9).id(3, 347084239987066163L);
            // lastUpdated holds index 8, the same id and uid that getModel() passes to
            // lastIndexId, because it is the highest index id in the model.
            entityBuilder.property("lastUpdated", 6).id(4, 8130313136319732358L).flags(8).indexId(8, 1429562987079232005L);
            entityBuilder.property("uuid", 9).id(5, 6177866138275969858L);
            entityBuilder.property("isDelete", 1).id(6, 2201841698041159464L);

        entityBuilder.entityDone();
    }

    private static void buildEntityCaffeineRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CaffeineRecord");
            // CaffeineRecord has entity id 16, the pair repeated by lastEntityId. Its properties
            // from createdAt to ymd, ids 2 to 12, share names, ids and type codes with the
            // Circumference, Daily, Fasting, Water, Weight and Workout records.
            entityBuilder.id(16, 8352214044946893135L).lastPropertyId(13, 7442356537317383386L);
            entityBuilder.property("id", 6).id(1, 7313674720530477717L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 4642030931483003922L);
            entityBuilder.property("date", 6).id(3, 2544059318142490302L);
            entityBuilder.property("hasSynced", 1).id(4, 5239942160638156174L);
            entityBuilder.property("hkUUID", 9).id(5, 2255058607079609943L);
            entityBuilder.property("source", 9).id(6, 3684665436568744681L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 1720296991947853568L);
            entityBuilder.property("sourceDes", 9).id(8, 7450414196360819879L);
            entityBuilder.property("syncAt", 6).id(9, 933306871034656520L);
            entityBuilder.property("updatedAt", 6).id(10, 1474462442971800803L);
            entityBuilder.property("uuid", 9).id(11, 3255144193311609556L);
            entityBuilder.property("ymd", 9).id(12, 4590414175795722063L);
            entityBuilder.property("volume", 8).id(13, 7442356537317383386L);

        entityBuilder.entityDone();
    }

    private static void buildEntityCheckInRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CheckInRecord");
            // CheckInRecord keeps a short field set. Its timestamp is named createAt, which is a
            // different property name from the createdAt used by the other entities, so queries
            // must use the name as written.
            entityBuilder.id(12, 7569129472584760282L).lastPropertyId(5, 1755443313544312495L);
            entityBuilder.property("id", 6).id(1, 3675708770583391801L).flags(1);
            entityBuilder.property("createAt", 6).id(2, 4225126332364593816L);
            entityBuilder.property("date", 6).id(3, 7743097773073500920L);
            entityBuilder.property("source", 9).id(4, 8153600426308265288L);
            entityBuilder.property("ymd", 9).id(5, 1755443313544312495L);

        entityBuilder.entityDone();
    }

    private static void buildEntityCircumferenceRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CircumferenceRecord");
            // CircumferenceRecord has entity id 3, the lowest in this model; entity ids 1 and 2
            // are not used by any entity.
            entityBuilder.id(3, 2795869447038475246L).lastPropertyId(14, 915901300519156704L);
            entityBuilder.property("id", 6).id(1, 4524963348179834158L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 8111258858342911692L);
            // Here date is indexed through index 4. In CaffeineRecord, WaterRecord, FastingRecord
            // and WorkoutRecord, the same date property has no index.
            entityBuilder.property("date", 6).id(3, 8931875490702494326L).flags(8).indexId(4, 8267301661984648718L);
            entityBuilder.property("hasSynced", 1).id(4, 2030930542738012256L);
            entityBuilder.property("hkUUID", 9).id(5, 7101048643864057899L);
            entityBuilder.property("source", 9).id(6, 992259046974452366L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 6207956891882105601L);
            entityBuilder.property("sourceDes", 9).id(8, 3729698132113241279L);
            entityBuilder.property("syncAt", 6).id(9, 5640016068863524630L);
            entityBuilder.property("updatedAt", 6).id(10, 2488595430302654950L);
            entityBuilder.property("uuid", 9).id(11, 7184269016088449941L);
            entityBuilder.property("ymd", 9).id(12, 4445886629563045355L);
            entityBuilder.property("part", 9).id(13, 2233328140366282451L);
            entityBuilder.property("valueCM", 8).id(14, 915901300519156704L);

        entityBuilder.entityDone();
    }

    private static void buildEntityDailyRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DailyRecord");
            // DailyRecord is the target of FoodMealRecord.dailyRecordId. Its date is indexed
            // through index 3. From backPhoto to review it adds eight string-coded properties, ids
            // 13 to 20.
            entityBuilder.id(5, 308627443733406111L).lastPropertyId(20, 5280978715029469471L);
            entityBuilder.property("id", 6).id(1, 2090648741054880080L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 5240244237398948281L);
            entityBuilder.property("date", 6).id(3, 8349117069203379173L).flags(8).indexId(3, 592828218898673989L);
            entityBuilder.property("hasSynced", 1).id(4, 632920354560159581L);
            entityBuilder.property("hkUUID", 9).id(5, 591154049319886275L);
            entityBuilder.property("source", 9).id(6, 5061291133507590218L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 1088066974181977956L);
            entityBuilder.property("sourceDes", 9).id(8, 7116762310789898220L);
            entityBuilder.property("syncAt", 6).id(9, 5367750035244641925L);
            entityBuilder.property("updatedAt", 6).id(10, 3465581307100160834L);
            entityBuilder.property("uuid", 9).id(11, 123365166766999444L);
            entityBuilder.property("ymd", 9).id(12, 7907384807268629252L);
            entityBuilder.property("backPhoto", 9).id(13, 6538976420888010368L);
            entityBuilder.property("frontPhoto", 9).id(14, 5210296840687676437L);
            entityBuilder.property("mood", 9).id(15, 6808250248306669866L);
            entityBuilder.property("period", 9).id(16, 6573976718436255111L);
            entityBuilder.property("poop", 9).id(17, 8518245476193493948L);
            entityBuilder.property("sleep", 9).id(18, 3897082377224345837L);
            entityBuilder.property("sport", 9).id(19, 7682339312884348381L);
            entityBuilder.property("review", 9).id(20, 5280978715029469471L);

        entityBuilder.entityDone();
    }

    private static void buildEntityFastingRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FastingRecord");
            // FastingRecord adds startDate and endDate with the same type code as its timestamps.
            // feel uses code 5, the same code as calorie and aiScore in the meal and workout
            // entities.
            entityBuilder.id(4, 7497738649931828635L).lastPropertyId(16, 4120254996903869431L);
            entityBuilder.property("id", 6).id(1, 5206594230411778913L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 7485204225778103387L);
            entityBuilder.property("date", 6).id(3, 759223666949966465L);
            entityBuilder.property("hasSynced", 1).id(4, 1111410414507700631L);
            entityBuilder.property("hkUUID", 9).id(5, 879860358098448948L);
            entityBuilder.property("source", 9).id(6, 8541141302032155451L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 2119564246635162818L);
            entityBuilder.property("sourceDes", 9).id(8, 8792023535728115402L);
            entityBuilder.property("syncAt", 6).id(9, 4138715887561895637L);
            entityBuilder.property("updatedAt", 6).id(10, 1145668982398679827L);
            entityBuilder.property("uuid", 9).id(11, 1442733042320842547L);
            entityBuilder.property("ymd", 9).id(12, 112859349606913772L);
            entityBuilder.property("startDate", 6).id(13, 2683738586487943412L);
            entityBuilder.property("endDate", 6).id(14, 3098428507303900637L);
            entityBuilder.property("feel", 5).id(15, 4720934743317727013L);
            entityBuilder.property("note", 9).id(16, 4120254996903869431L);

        entityBuilder.entityDone();
    }

    private static void buildEntityFoodMealRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FoodMealRecord");
            // Properties here are not declared in id order: calorieSource 9 and calorie 10 come
            // before updateAt 6. A property is identified by its id/uid pair and not by its
            // position, and lastPropertyId names 11, the highest.
            entityBuilder.id(6, 530527113497230092L).lastPropertyId(11, 4748426700055260171L);
            entityBuilder.property("id", 6).id(1, 6637188237840818271L).flags(1);
            entityBuilder.property("analysis", 9).id(2, 8052836455572669519L);
            entityBuilder.property("content", 9).id(3, 1802011449253751717L);
            entityBuilder.property("mealType", 9).id(4, 3369021594022061186L);
            entityBuilder.property("medias", 9).id(5, 8975642185259651575L);
            entityBuilder.property("calorieSource", 9).id(9, 6976786366666253370L);
            entityBuilder.property("calorie", 5).id(10, 736001395235987621L);
            entityBuilder.property("updateAt", 6).id(6, 6490614259006683373L);
            entityBuilder.property("uuid", 9).id(7, 6365877188666273732L);
            // This links each meal to a DailyRecord through index 1. It uses the same
            // three-argument form and the same flag value, 520, as AIChatMessage.roomId.
            entityBuilder.property("dailyRecordId", "DailyRecord", 11).id(8, 9006686114410040838L).flags(520).indexId(1, 1841246535365301189L);
            // recognitionResultData is the only property in this model with type code 23. All text
            // fields use code 9 instead.
            entityBuilder.property("recognitionResultData", 23).id(11, 4748426700055260171L);

        entityBuilder.entityDone();
    }

    private static void buildEntityMilestoneRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MilestoneRecord");
            // MilestoneRecord has no date, ymd or sync fields and keeps its span in startDate and
            // endDate. Its two weight properties share code 8 with valueCM and the WeightRecord
            // values.
            entityBuilder.id(7, 5505655722388123817L).lastPropertyId(8, 249850916674608557L);
            entityBuilder.property("id", 6).id(1, 2143003985398379215L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 7483875119885198523L);
            entityBuilder.property("startDate", 6).id(3, 7211903399141267970L);
            entityBuilder.property("endDate", 6).id(4, 583388386943739634L);
            entityBuilder.property("startWeightKG", 8).id(5, 6610310773548847149L);
            entityBuilder.property("targetWeightKG", 8).id(6, 5573076018849288709L);
            entityBuilder.property("updatedAt", 6).id(7, 5387642807225846961L);
            entityBuilder.property("uuid", 9).id(8, 249850916674608557L);

        entityBuilder.entityDone();
    }

    private static void buildEntityReminderRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ReminderRecord");
            // This layout matches ReminderRecordCursor: the four code-9 properties (emoji, title,
            // uuid, weekdays) are the strings its first collect call writes. createDate, time,
            // updateDate and isEnable are the values of its second call.
            entityBuilder.id(8, 2589018362351637374L).lastPropertyId(9, 2473785586752684949L);
            entityBuilder.property("id", 6).id(1, 5001576908364567425L).flags(1);
            entityBuilder.property("createDate", 6).id(2, 7100868888473160881L);
            entityBuilder.property("emoji", 9).id(3, 7118158706659029671L);
            entityBuilder.property("isEnable", 1).id(4, 8037745138677439795L);
            entityBuilder.property("time", 6).id(5, 7340730233730007383L);
            entityBuilder.property("title", 9).id(6, 3999380587548965753L);
            entityBuilder.property("updateDate", 6).id(7, 4081147237219013367L);
            entityBuilder.property("uuid", 9).id(8, 347271316723347005L);
            entityBuilder.property("weekdays", 9).id(9, 2473785586752684949L);

        entityBuilder.entityDone();
    }

    private static void buildEntitySelfTalkRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SelfTalkRecord");
            // SelfTalkRecord indexes createdAt, through index 5, and has no date property.
            // updatedAt (7) is declared before isDelete (6), and lastPropertyId names 7.
            entityBuilder.id(13, 3312093848815916710L).lastPropertyId(7, 6107401674505794124L);
            entityBuilder.property("id", 6).id(1, 3569634897046777272L).flags(1);
            entityBuilder.property("text", 9).id(2, 4424129600265893236L);
            entityBuilder.property("colorHex", 9).id(3, 3518103827623921167L);
            entityBuilder.property("createdAt", 6).id(4, 4089705423092935434L).flags(8).indexId(5, 5463097625763022632L);
            entityBuilder.property("uuid", 9).id(5, 6322409369084708195L);
            entityBuilder.property("updatedAt", 6).id(7, 6107401674505794124L);
            entityBuilder.property("isDelete", 1).id(6, 9202162940603758753L);

        entityBuilder.entityDone();
    }

    private static void buildEntityWaterRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WaterRecord");
            // WaterRecord has the same thirteen property names, ids, type codes and flags as
            // CaffeineRecord. Only the entity id and the uids differ.
            entityBuilder.id(9, 6925750900132574198L).lastPropertyId(13, 2305110113798721712L);
            entityBuilder.property("id", 6).id(1, 3919200069211080255L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 5404555970934805714L);
            entityBuilder.property("date", 6).id(3, 99982748593415690L);
            entityBuilder.property("hasSynced", 1).id(4, 7516766336723964869L);
            entityBuilder.property("hkUUID", 9).id(5, 2271246212343348901L);
            entityBuilder.property("source", 9).id(6, 640416537316365618L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 5748121023291789580L);
            entityBuilder.property("sourceDes", 9).id(8, 7378519704261893712L);
            entityBuilder.property("syncAt", 6).id(9, 8625381986815307237L);
            entityBuilder.property("updatedAt", 6).id(10, 213915342756729891L);
            entityBuilder.property("uuid", 9).id(11, 6996934333307508783L);
            entityBuilder.property("ymd", 9).id(12, 6886901444338152984L);
            entityBuilder.property("volume", 8).id(13, 2305110113798721712L);

        entityBuilder.entityDone();
    }

    private static void buildEntityWeightRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WeightRecord");
            // WeightRecord keeps morning and evening values as separate properties, each with its
            // own synced-at timestamp and synced flag. bfpValue (20) is declared before note (19),
            // and lastPropertyId names 20.
            entityBuilder.id(10, 6919574312689628706L).lastPropertyId(20, 6803925084856925175L);
            entityBuilder.property("id", 6).id(1, 1099842887683840426L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 2201461276268014199L);
            entityBuilder.property("date", 6).id(3, 4380226744828913444L).flags(8).indexId(2, 1641353975339513129L);
            entityBuilder.property("hasSynced", 1).id(4, 178136549222936052L);
            entityBuilder.property("hkUUID", 9).id(5, 4195410461268095735L);
            entityBuilder.property("source", 9).id(6, 1846432298034334518L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 7473545241706584035L);
            entityBuilder.property("sourceDes", 9).id(8, 150135470251981985L);
            entityBuilder.property("syncAt", 6).id(9, 8182046490760622683L);
            entityBuilder.property("updatedAt", 6).id(10, 936694374004237812L);
            entityBuilder.property("uuid", 9).id(11, 3219129013493973566L);
            entityBuilder.property("ymd", 9).id(12, 5118705890645878256L);
            entityBuilder.property("morningValue", 8).id(13, 8365767526049848874L);
            entityBuilder.property("morningSyncedAt", 6).id(14, 5089802458135318874L);
            entityBuilder.property("hasSyncedMorning", 1).id(15, 1689417995115906013L);
            entityBuilder.property("eveningValue", 8).id(16, 2825019911169313290L);
            entityBuilder.property("eveningSyncedAt", 6).id(17, 8349144730779642298L);
            entityBuilder.property("hasSyncedEvening", 1).id(18, 209850550822654541L);
            entityBuilder.property("bfpValue", 8).id(20, 6803925084856925175L);
            entityBuilder.property("note", 9).id(19, 9133479645765025841L);

        entityBuilder.entityDone();
    }

    private static void buildEntityWorkoutRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WorkoutRecord");
            // WorkoutRecord has the most properties, with ids 1 through 21 and no gaps. Its date
            // carries no index.
            entityBuilder.id(11, 9066828470025895158L).lastPropertyId(21, 2927268701086303754L);
            entityBuilder.property("id", 6).id(1, 9074013894100596085L).flags(1);
            entityBuilder.property("createdAt", 6).id(2, 2071424685577164732L);
            entityBuilder.property("date", 6).id(3, 7465876647211293911L);
            entityBuilder.property("hasSynced", 1).id(4, 3379176615213441586L);
            entityBuilder.property("hkUUID", 9).id(5, 3434668416121121162L);
            entityBuilder.property("source", 9).id(6, 6299618835763883218L);
            entityBuilder.property("sourceBundleIdentifier", 9).id(7, 1429240886474746674L);
            entityBuilder.property("sourceDes", 9).id(8, 8668173921374975937L);
            entityBuilder.property("syncAt", 6).id(9, 7160030399992628251L);
            entityBuilder.property("updatedAt", 6).id(10, 2553411396601441148L);
            entityBuilder.property("uuid", 9).id(11, 4345168124346136978L);
            entityBuilder.property("ymd", 9).id(12, 2294591119977362831L);
            entityBuilder.property("activityTypeRaw", 5).id(13, 7063218975069978945L);
            entityBuilder.property("aiComment", 9).id(14, 8769158140271614722L);
            entityBuilder.property("aiScore", 5).id(15, 7308078948342845299L);
            entityBuilder.property("calorie", 5).id(16, 5974187162360083846L);
            entityBuilder.property("calorieSource", 9).id(17, 6373817629516300979L);
            entityBuilder.property("detail", 9).id(18, 6384891842803512671L);
            entityBuilder.property("distance", 8).id(19, 1486771426190610723L);
            entityBuilder.property("duration", 8).id(20, 9167303094280792327L);
            // name closes the list at 21, the id and uid that lastPropertyId repeats above.
            entityBuilder.property("name", 9).id(21, 2927268701086303754L);

        entityBuilder.entityDone();
    }
}
