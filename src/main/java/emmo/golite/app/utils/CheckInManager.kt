package emmo.golite.app.utils

import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.CheckInRecord_
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.base.extensions.toYmd
import io.objectbox.Box
import io.objectbox.reactive.DataSubscription

/**
 * Daily check-in: the first record the user saves on a day (weight, stickers, photos, water,
 * caffeine, meals, workouts, fasting, circumference, self-talk) checks that day in. A VIP may
 * check in a missed day afterwards.
 */
object CheckInManager {

    private val subscriptions = mutableListOf<DataSubscription>()

    /** Off while a backup is restored, so imported records don't check today in. */
    private var observerEnabled = true

    fun initObserver() {
        listOf(
            WeightRecord::class.java, DailyRecord::class.java, WaterRecord::class.java,
            CaffeineRecord::class.java, FoodMealRecord::class.java, WorkoutRecord::class.java,
            FastingRecord::class.java, CircumferenceRecord::class.java, SelfTalkRecord::class.java
        ).forEach { type ->
            subscriptions += ObjectBox.store.subscribe(type).onlyChanges().observer {
                if (observerEnabled && hasRecordOfToday(type)) checkIn(System.currentTimeMillis(), "auto")
            }
        }
    }

    /**
     * Changes arrive after the transaction, on ObjectBox's own thread, so the flag alone can't hold
     * off a restore: a record of another day (restored, or edited later) checks no day in. Tables
     * without a ymd (meals, self-talk) hold today's entries.
     */
    private fun hasRecordOfToday(type: Class<*>): Boolean {
        @Suppress("UNCHECKED_CAST") val box = ObjectBox.store.boxFor(type) as Box<Any>
        val ymd = box.entityInfo.allProperties.firstOrNull { it.name == "ymd" } ?: return true
        return box.query(ymd.equal(System.currentTimeMillis().toYmd())).build().use { it.count() > 0 }
    }

    fun setObserverEnabled(enabled: Boolean) {
        observerEnabled = enabled
    }

    fun addReCheckInRecord(date: Long) {
        checkIn(date, "recheck")
    }

    /** Adds the day's record unless that day is already checked in. */
    @Synchronized
    private fun checkIn(date: Long, source: String) {
        val ymd = date.toYmd()
        val query = CheckInRecord.box.query(CheckInRecord_.ymd.equal(ymd)).build()
        val exists = query.count() > 0
        query.close()
        if (!exists) {
            CheckInRecord.box.put(CheckInRecord(date = date, source = source, ymd = ymd))
        }
    }
}
