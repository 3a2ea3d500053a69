/*
 * Stores one entry per check-in and derives two streak figures from them: the running streak
 * ending today or yesterday, and the longest streak ever. Both reduce records to distinct
 * year-month-day strings, sort them and walk neighbouring pairs, using isConsecutive to test for a
 * one-day step. The property getters load every stored record on each read and pass them to the
 * list-based functions. getCheckInTipAndImage maps a streak count to a milestone message and a
 * badge image.
 */
package emmo.golite.app.entity.db

import emmo.golite.app.R
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.expand.loadStringRes
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import io.objectbox.Box
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.Calendar
import kotlin.math.max

@Entity
data class CheckInRecord(
    @Id var id: Long = 0,
    val createAt: Long = System.currentTimeMillis(),
    val date: Long = System.currentTimeMillis(),
    val source: String = "",
    val ymd: String = System.currentTimeMillis().toYmd()
) {
    companion object {
        val box: Box<CheckInRecord>
            get() = ObjectBox.store.boxFor(CheckInRecord::class.java)

        /**
         * Queries the whole box on every read, so repeated access repeats the full load.
         */
        val continuousCheckInDays: Int
            get() {
                val records = box.all
                return getContinuousCheckInDays(records)
            }

        val maxCheckInDays: Int
            get() {
                val records = box.all
                return getMaxCheckInDays(records)
            }

        fun getContinuousCheckInDays(records: List<CheckInRecord>): Int {
            if (records.isEmpty()) return 0
            // distinct makes several check-ins on the same day count once. The sort is by string,
            // which follows date order for zero-padded year-month-day text.
            val ymds = records
                .map { it.ymd }
                .distinct()
                .sortedDescending()

            if (ymds.isEmpty()) return 0
            // The streak only counts while the latest check-in is today or yesterday
            val today = System.currentTimeMillis().toYmd()
            val yesterday = DateUtils.getDayTimeWithOffset(System.currentTimeMillis(), -1).toYmd()
            if (ymds[0] != today && ymds[0] != yesterday) return 0

            var maxStreak = 1
            // Walks back from the newest day and stops at the first gap, so today, yesterday and
            // three days ago give 2.
            for (i in 0 until ymds.size - 1) {
                if (isConsecutive(ymds[i], ymds[i + 1])) {
                    maxStreak++
                } else {
                    break
                }
            }
            return maxStreak
        }

        fun getMaxCheckInDays(records: List<CheckInRecord>): Int {
            if (records.isEmpty()) return 0
            // Ascending order puts the earlier day first, which is why each pair below is passed
            // as (date2, date1).
            val ymds = records
                .map { it.ymd }
                .distinct()
                .sorted()

            if (ymds.isEmpty()) return 0

            var currentStreak = 1
            var maxStreak = 1

            for (i in 0 until ymds.size - 1) {
                val date1 = ymds[i]
                val date2 = ymds[i + 1]

                // For days 1, 2, 3, 5 and 6 the runs are 3 and 2, giving 3.
                if (isConsecutive(date2, date1)) {
                    currentStreak++
                } else {
                    maxStreak = max(maxStreak, currentStreak)
                    currentStreak = 1
                }
            }

            // The final max covers a run that reaches the last element, which the loop never
            // closes.
            return max(maxStreak, currentStreak)
        }

        /**
         * Adds one day to earlier at midnight and compares it with later, so Calendar handles
         * month and year rollovers. Calendar months are zero-based, hence m - 1. Text with fewer
         * than three dash-separated parts or non-numeric parts throws.
         */
        private fun isConsecutive(later: String, earlier: String): Boolean {
            val (y1, m1, d1) = later.split("-").map { it.toInt() }
            val (y2, m2, d2) = earlier.split("-").map { it.toInt() }

            val date1 = Calendar.getInstance().apply {
                set(y1, m1 - 1, d1, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }

            val date2 = Calendar.getInstance().apply {
                set(y2, m2 - 1, d2, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
                add(Calendar.DAY_OF_YEAR, 1)
            }

            return date1.timeInMillis == date2.timeInMillis
        }

        /**
         * The tip is set only for exact milestone counts and is empty otherwise. The image is
         * chosen by range: 45 gives the 41-60 badge, anything above 80 gives the 81-100 badge, and
         * 0 or less gives ic_sign_0.
         */
        fun getCheckInTipAndImage(streak: Int): CheckInTipAndImage {
            val tip = when (streak) {
                1 -> loadStringRes(R.string.check_in_tip_1)
                3 -> loadStringRes(R.string.check_in_tip_3)
                7 -> loadStringRes(R.string.check_in_tip_7)
                14 -> loadStringRes(R.string.check_in_tip_14)
                21 -> loadStringRes(R.string.check_in_tip_21)
                30 -> loadStringRes(R.string.check_in_tip_30)
                60 -> loadStringRes(R.string.check_in_tip_60)
                100 -> loadStringRes(R.string.check_in_tip_100)
                365 -> loadStringRes(R.string.check_in_tip_365)
                else -> ""
            }
            val image = when {
                streak > 80 -> R.mipmap.ic_sign_81_100
                streak > 60 -> R.mipmap.ic_sign_61_80
                streak > 40 -> R.mipmap.ic_sign_41_60
                streak > 20 -> R.mipmap.ic_sign_21_40
                streak > 0 -> R.mipmap.ic_sign_1_20
                else -> R.mipmap.ic_sign_0
            }
            return CheckInTipAndImage(tip, image)
        }
    }
}
