/*
 * Stores one meal entry as an ObjectBox entity that points to a daily record, and offers companion
 * lookups by daily record id, meal type or entity id. The extension pair keeps an AI recognition
 * result as UTF-8 JSON bytes. Writes go through withRecognitionResult, which returns an updated
 * copy that the caller then passes to addOrUpdate. Reads go through the recognitionResult getter,
 * which parses the bytes back.
 */
package emmo.golite.app.entity.db

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import emmo.golite.app.constant.MealType
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.entity.ai.NutritionType
import emmo.golite.app.utils.MealUtils
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne
import java.util.UUID

@Entity
data class FoodMealRecord(
    @Id var id: Long = 0L,
    val analysis: String = "",
    val content: String = "",
    val mealType: String = "",
    val medias: String = "",
    val calorieSource: String = "unknown",
    val calorie: Int = 0,
    val updateAt: Long = System.currentTimeMillis(),
    val uuid: String = UUID.randomUUID().toString(),
    var dailyRecordId: Long = 0,
    val recognitionResultData: ByteArray? = null
) {
    /** 关系：每个饮食记录归属于一个每日记录 */
    @JSONField(serialize = false, deserialize = false)
    @JvmField
    var dailyRecord: ToOne<DailyRecord> = ToOne(this, FoodMealRecord_.dailyRecord)

    /** Set by ObjectBox's cursor when it reads the entity; the relations resolve through it. */
    @JvmField
    @Transient
    var __boxStore: io.objectbox.BoxStore? = null

    /**
     * 解析 medias 字段为图片路径列表
     */
    fun getMediaList(): List<String> {
        // An empty medias string yields an empty list without parsing; otherwise medias must hold
        // a JSON array of strings, the form withRecognitionResult writes.
        if (medias.isEmpty()) return emptyList()
        return JSON.parseArray(medias, String::class.java)
    }

    companion object {
        /** The same box as getBox(), for callers that read it as a property. */
        val box: Box<FoodMealRecord> @JvmName("box") get() = getBox()

        fun getBox(): Box<FoodMealRecord> {
            return ObjectBox.store.boxFor(FoodMealRecord::class.java)
        }

        fun getRecord(dailyId: Long, mealType: MealType): FoodMealRecord? {
            // An id of 0 marks an unsaved or missing daily record in ObjectBox, so no query is
            // run.
            if (dailyId == 0L) return null
            val box = getBox()
            // findFirst returns just one record even when the same day and meal has several;
            // getRecordsByDailyAndMealType returns them all. `use` closes the query after reading.
            return box.query(
                (FoodMealRecord_.dailyRecordId.equal(dailyId)).and(FoodMealRecord_.mealType.equal(
                    MealUtils.getMealDbName(mealType)))
            ).build().use { it.findFirst() }
        }

        /**
         * 获取同一天、同一餐次的所有记录（支持多次添加同一餐）
         */
        fun getRecordsByDailyAndMealType(dailyId: Long, mealType: MealType): List<FoodMealRecord> {
            if (dailyId == 0L) return emptyList()
            val box = getBox()
            return box.query(
                (FoodMealRecord_.dailyRecordId.equal(dailyId)).and(FoodMealRecord_.mealType.equal(
                    MealUtils.getMealDbName(mealType)))
            ).build().use { it.find() }
        }

        fun getRecordByDaily(dailyId: Long): List<FoodMealRecord> {
            if (dailyId == 0L) return emptyList()
            val box = getBox()
            return box.query(
                FoodMealRecord_.dailyRecordId.equal(dailyId)
            ).build().use { it.find() }
        }

        fun addOrUpdate(record: FoodMealRecord): Long {
            val box = getBox()
            // put inserts and assigns a new id when id is 0, otherwise it overwrites the stored
            // record; either way it returns the id.
            return box.put(record)
        }

        fun getRecordById(id: Long): FoodMealRecord? {
            if (id == 0L) return null
            return getBox().get(id)
        }
    }
}

/** 结构化识别结果：读取时解析 JSON，不支持直接赋值 */
var FoodMealRecord.recognitionResult: FoodRecognitionResult?
    get() {
        if (recognitionResultData == null) return null
        // Any decode or parse failure gives null instead of an exception, so corrupt data reads
        // the same as no result.
        return try {
            val json = String(recognitionResultData, Charsets.UTF_8)
            JSON.parseObject(json, FoodRecognitionResult::class.java)
        } catch (e: Exception) {
            null
        }
    }
    set(value) {
        // Assignment always throws, because the constructor fields are val and a change needs a
        // new copy from withRecognitionResult.
        throw UnsupportedOperationException("请使用 FoodMealRecord.withRecognitionResult()保存")
    }

/** 更新饮食记录的结构化识别结果 */
fun FoodMealRecord.withRecognitionResult(recognitionResult: FoodRecognitionResult?): FoodMealRecord {
    // A null result clears content, medias, calorie and the stored bytes, but keeps calorieSource,
    // id, uuid and dailyRecordId.
    if (recognitionResult == null) {
        return copy(
            content = "",
            medias = "",
            calorie = 0,
            recognitionResultData = null
        )
    }
    val json = JSON.toJSONString(recognitionResult)
    val bytes = json.toByteArray(Charsets.UTF_8)
    val content = recognitionResult.combinedFoodNames()
    // toInt truncates toward zero, so a total of 512.8 is stored as 512.
    val calorie = recognitionResult.total(NutritionType.CALORIES).toInt()
    // The single URL is wrapped as a one-element JSON array so getMediaList can parse it; with no
    // URL, the existing medias value is kept.
    val medias = recognitionResult.imageURL?.let { JSON.toJSONString(listOf(it)) } ?: medias
    return copy(
        content = content,
        medias = medias,
        calorieSource = "ai",
        calorie = calorie,
        recognitionResultData = bytes
    )
}
