/*
 * Stores one day's record as an ObjectBox entity and turns its sticker choices into drawable
 * resource ids. Each sticker (mood, period, poop, sleep, sport, review) is held as the name of an
 * enum entry, and an empty or unmatched name means no sticker. The icon getters look that name up
 * in the matching enum's entries. The companion object reaches the box through ObjectBox.store, so
 * the store must be set up before any of its methods run.
 */
package emmo.golite.app.entity.db

import androidx.annotation.DrawableRes
import emmo.golite.app.R
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SelfReviewType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.database.ObjectBox
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils

import io.objectbox.Box
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index

import java.util.UUID

/**
 * Every default is computed when the object is built, so each new instance gets the current time
 * and fresh UUIDs. Its id stays 0 until put assigns one.
 */
@Entity
data class DailyRecord(
    @Id
    var id: Long= 0,

    @Index
    val createdAt: Long=System.currentTimeMillis(),
    @Index
    val date: Long=System.currentTimeMillis(), //用于区分日历的单位
    val hasSynced: Boolean=false,
    val hkUUID: String= UUID.randomUUID().toString(),
    val source: String="",
    val sourceBundleIdentifier: String="",
    val sourceDes: String="",
    val syncAt: Long= System.currentTimeMillis(),
    val updatedAt: Long=System.currentTimeMillis(),
    val uuid: String= UUID.randomUUID().toString(),
    @Index
    val ymd: String = System.currentTimeMillis().toYmd(),

    val backPhoto: String="",
    val frontPhoto: String="",
    val mood: String="",
    val period: String="",
    val poop: String="",
    val sleep: String="",
    val sport: String="",
    val review: String?=null
) {
    /**
     * Filled by ObjectBox from the relation that FoodMealRecord holds to this record.
     */
    @Backlink
    @JvmField
    var meals: List<FoodMealRecord> = io.objectbox.relation.ToMany(this, DailyRecord_.meals)

    /** Set by ObjectBox's cursor when it reads the entity; the relations resolve through it. */
    @JvmField
    @Transient
    var __boxStore: io.objectbox.BoxStore? = null

    /**
     * Builds the icons in a fixed order: mood, period, poop, sleep, sport, review. A field adds an
     * icon only when it is non-empty and equals an enum entry's name. For example, mood set to an
     * unknown name with sleep set to a valid entry yields a one-element list holding the sleep
     * icon.
     */
    fun getStickerIconList(): MutableList<Int> {
        val list = mutableListOf<Int>()
        if (mood.length > 0) {
            //mood
            val moodType = MoodType.entries.firstOrNull { it.name == mood }
            if (moodType != null) {
                list.add(moodType.res)
            }
        }
        if (period.length > 0) {
            //period
            val periodType = PeriodType.entries.firstOrNull { it.name == period }
            if (periodType != null) {
                list.add(periodType.res)
            }
        }
        if (poop.length > 0) {
            //poop
            val poopType = PoopType.entries.firstOrNull { it.name == poop }
            if (poopType != null) {
                list.add(poopType.res)
            }
        }
        if (sleep.length > 0) {
            //sleep
            val sleepType = SleepType.entries.firstOrNull { it.name == sleep }
            if (sleepType != null) {
                list.add(sleepType.res)
            }
        }
        if (sport.length > 0) {
            //sport
            val sportType = SportType.entries.firstOrNull { it.name == sport }
            if (sportType != null) {
                list.add(sportType.res)
            }
        }
        // Review is the only nullable sticker, so null and empty are both treated as unset here.
        if (! review.isNullOrEmpty()) {
            //review
            val selfReviewType = SelfReviewType.entries.firstOrNull { it.name == review }
            if (selfReviewType != null) {
                list.add(selfReviewType.res)
            }
        }

        return list
    }

    /**
     * Falls back to placeholder whenever mood matches no MoodType name, including when it is
     * empty. The other getters below follow the same rule for their own enum.
     */
    fun getMoodIconRes(@DrawableRes placeholder:Int= R.mipmap.ic_mood_sticker_00):Int{
        return MoodType.entries.firstOrNull { it.name == mood }?.res ?:placeholder
    }

    fun getSleepIconRes(@DrawableRes placeholder:Int= R.mipmap.ic_sleep_sticker_00):Int{
        return SleepType.entries.firstOrNull { it.name == sleep }?.res ?:placeholder
    }
    fun getSportIconRes(@DrawableRes placeholder:Int= R.mipmap.ic_sport_sticker_00):Int{
        return SportType.entries.firstOrNull { it.name == sport }?.res ?:placeholder
    }
    fun getPoopIconRes(@DrawableRes placeholder:Int= R.mipmap.ic_poop_sticker_00):Int{
        return PoopType.entries.firstOrNull { it.name == poop }?.res ?:placeholder
    }
    fun getPeriodIconRes(@DrawableRes placeholder:Int= R.mipmap.ic_period_sticker_00):Int{
        return PeriodType.entries.firstOrNull { it.name == period }?.res ?:placeholder
    }
    /**
     * A null review never equals an entry's name, so it also yields the placeholder.
     */
    fun getReviewIconRes(@DrawableRes placeholder:Int= R.mipmap.ic_self_review_sticker_00):Int{
        return SelfReviewType.entries.firstOrNull { it.name == review }?.res ?:placeholder
    }
    companion object {
        /** The same box as getBox(), for callers that read it as a property. */
        val box: Box<DailyRecord> @JvmName("box") get() = getBox()

        fun getBox(): Box<DailyRecord>{
            return ObjectBox.store.boxFor<DailyRecord>(DailyRecord::class.java)
        }
         /**
          * A record whose id is 0 is inserted under a newly assigned id. A nonzero id overwrites
          * the stored object with that id. put returns the id either way.
          */
         fun addOrUpdate(record: DailyRecord):Long{
             return getBox().put(record)
        }

        /**
         * 返回当天0点-23：59：59
         */
        fun getRecordByTime(time:Long): DailyRecord?{
            // Matches on date rather than ymd, inclusive of both bounds. If several records fall
            // on the same day, only the first one found is returned; with none it returns null.
            // use closes the query after the search.
            return getBox().query(
                DailyRecord_.date.between(
                    DateUtils.getDayStartByTime(time),
                    DateUtils.getDayEndByTime(time)
            )
                ).build().use { it.find().firstOrNull() }

        }



        /**
         * 返回当月的数据
         */
        fun getMonthRecordByTime(time:Long): List<DailyRecord>{
            // Returns every record whose date lies between the month bounds DateUtils gives for
            // time. The list is empty when none match.
            return getBox().query(
                DailyRecord_.date.between(
                    DateUtils.getMonthStartByTime(time),
                    DateUtils.getMonthEndByTime(time)
                ),
            ) .build().use { it.find() }

        }


    }

}
