/*
 * Turns weight records and the user's initial and target weights into numbers and display text.
 * getWeightDiff returns the change between two records, or the change from the initial weight when
 * there is no earlier record. getHomeWeightDisplay works out a goal direction from the target and
 * initial weights. With a record, it hands that record to generateStatus. Without one, it picks a
 * prompt based on how the selected day compares with today, using compareDateWithToday.
 * generateStatus builds an optional greeting followed by a sentence chosen from the goal
 * direction, the sign and size of the difference, and the current weight.
 */
package emmo.golite.app.utils

import android.content.Context

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.expand.toDisplayStringByApp

import java.math.BigDecimal
import java.util.Calendar
import kotlin.math.abs

object WeightDiffUtils {

    enum class WeightGoalDirection {
        GAIN, LOSE, MAINTAIN, UNKNOWN
    }

    /**
     * Returns current minus previous weight after both go through kg2Unit. A null record gives
     * 0.0. With no previous record, the user's initial weight is used instead, and 0.0 is returned
     * when that weight is not positive.
     */
    fun getWeightDiff(record: WeightRecord?, lastRecord: WeightRecord?): Double {
        if (record == null) {
            return 0.0
        }
        // 当前记录体重 - 上次记录体重
        // 如果 lastRecord 为 null (第一次记录)，则计算当前体重 - 初始体重
        return if (lastRecord != null) {
            // Building each BigDecimal from the Double's string form subtracts the printed
            // decimals. For example, 60.3 minus 60.1 gives exactly 0.2 here, while plain Double
            // subtraction gives a value just under 0.2.
            val currentWeight = BigDecimal(record.getPreferWeight().kg2Unit().toString())
            val previousWeight = BigDecimal(lastRecord.getPreferWeight().kg2Unit().toString())
            (currentWeight - previousWeight).toDouble()
        } else if (F.user.safeUserInitialWeight() > 0.0) {
            val currentWeight = BigDecimal(record.getPreferWeight().kg2Unit().toString())
            val initialWeight = BigDecimal(F.user.safeUserInitialWeight().kg2Unit().toString())
            (currentWeight - initialWeight).toDouble()
        } else {
            0.0
        }
    }

    /**
     * 获取首页显示的体重状态字符串
     * 优先显示记录的状态信息，没有记录时才显示默认引导信息
     */
    fun getHomeWeightDisplay(
        currentSelectDay: Long,
        record: WeightRecord?,
        recentRecord: WeightRecord?,
        isWeightHidden: Boolean = false
    ): String {
        AppConfigProvider.appConfig

        val user = F.user

        // Example: initial 60 with target 55 gives LOSE, and target 65 gives GAIN. A target of 0
        // or below gives UNKNOWN whatever the initial weight is. MAINTAIN needs the two Doubles to
        // be exactly equal.
        val goalDirection = when {
            user.safeUserTargetWeight() > 0.0 -> {
                when {
                    user.safeUserTargetWeight() > user.safeUserInitialWeight() -> WeightGoalDirection.GAIN
                    user.safeUserTargetWeight() == user.safeUserInitialWeight() -> WeightGoalDirection.MAINTAIN
                    else -> WeightGoalDirection.LOSE
                }
            }
            else -> WeightGoalDirection.UNKNOWN
        }

        // 有记录时，总是显示记录状态
        if (record != null) {
            // This difference stays in raw getPreferWeight values, and generateStatus checks it
            // against its thresholds before converting it for display. A null recentRecord leaves
            // diff null, which leads to the first-record text.
            val diff = recentRecord?.let { record.getPreferWeight() - it.getPreferWeight() }
            return generateStatus(
                context = F.app,
                currentWeight = record.getPreferWeight(),
                diff = diff,
                goalWeight = user.safeUserTargetWeight(),
                goalDirection = goalDirection,
                recordTimestamp = record.date,
                isWeightHidden = isWeightHidden
            )
        }

        // 只有在没有任何记录时，才根据日期显示引导信息
        return when (compareDateWithToday(currentSelectDay)) {
            // compareDateWithToday yields 0 for today, 1 for a later day and -1 for an earlier
            // day. Earlier days share the add-record prompt.
            0 -> loadStringRes(R.string.prompt_record_weight_today)
            1 -> loadStringRes(R.string.prompt_ready_for_tomorrow)
            -1 -> loadStringRes(R.string.prompt_no_record_add)
            else -> loadStringRes(R.string.prompt_no_record_add)
        }
    }

    /**
     * Returns 0 when the timestamp lies between local midnight and 23:59:59.999 today, -1 when it
     * is earlier and 1 when it is later, using the default time zone. Example: at 15:00, a
     * timestamp from 08:00 today gives 0, yesterday at 22:00 gives -1, and tomorrow at 00:00 gives
     * 1.
     */
    fun compareDateWithToday(timestamp: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayStartTimeStamp = calendar.timeInMillis


        // The same calendar, still on today's date, is moved to the last millisecond of the day,
        // so the range check includes both ends.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        val todayEndTimeStamp = calendar.timeInMillis

        return when {
            timestamp in todayStartTimeStamp..todayEndTimeStamp -> 0
            timestamp < todayStartTimeStamp -> -1
            else -> 1
        }
    }

    /**
     * Checks run in a fixed order: goal reached first, then a direction-specific text when diff is
     * present, and finally the first-record text when diff is null. The 0.1, 0.2 and 1.0
     * thresholds apply to raw values, and only the displayed numbers pass through kg2Unit.
     */
    fun generateStatus(
        context: Context,
        currentWeight: Double,
        diff: Double?,
        goalWeight: Double,
        goalDirection: WeightGoalDirection,
        recordTimestamp: Long,
        isWeightHidden: Boolean = false
    ): String {
        val resources = context.resources
        val nowCal = Calendar.getInstance()
        val recordCal = Calendar.getInstance().apply { timeInMillis = recordTimestamp }

        // Matching both year and day of year means a record from the same date in another year is
        // not treated as today.
        val isToday = nowCal.get(Calendar.YEAR) == recordCal.get(Calendar.YEAR) &&
                nowCal.get(Calendar.DAY_OF_YEAR) == recordCal.get(Calendar.DAY_OF_YEAR)

        // The greeting follows the record's own hour, not the current time. Hours 0 to 3 and 15 to
        // 23 all get the evening text. Records from other days get an empty greeting.
        val greeting = if (isToday) {
            val hour = recordCal[Calendar.HOUR_OF_DAY]
            when (hour) {
                in 4..9 -> resources.getString(R.string.greeting_morning)
                in 10..12 -> resources.getString(R.string.greeting_noon)
                in 13..14 -> resources.getString(R.string.greeting_afternoon)
                else -> resources.getString(R.string.greeting_evening)
            }
        } else {
            ""
        }

        val weightDisplay = currentWeight.kg2Unit().glDecimalString()
        val unitDisplay = AppConfigProvider.appConfig.weightUnit.toDisplayStringByApp()
        // 判断达成目标
        if (abs(currentWeight - goalWeight) < 0.1) {
            return "$greeting${resources.getString(R.string.status_goal_reached)} $weightDisplay$unitDisplay，${resources.getString(R.string.status_goal_reached_suffix)}"
        }

        if (diff != null) {
            // Only the difference is masked. The current weight in the goal, unknown and
            // first-record texts is shown as is.
            val displayDiff = if (isWeightHidden) {
                "***"
            } else {
                abs(diff).kg2Unit().glDecimalString()
            }
            val absDiff = abs(diff)

            // Example for GAIN: diff 1.5 gives the increased text, 0.5 the slight-up text, 0.05
            // the stable text, and -0.5 the slight-down text. LOSE mirrors this with the signs
            // swapped. The stable texts carry no greeting and no number.
            return when (goalDirection) {
                WeightGoalDirection.GAIN -> {
                    when {
                        diff > 0.1 -> {
                            if (absDiff > 1.0) {
                                "$greeting${resources.getString(R.string.status_gain_increased)} $displayDiff$unitDisplay，${resources.getString(R.string.status_gain_closer)}"
                            } else {
                                "$greeting${resources.getString(R.string.status_gain_slight_up)} $displayDiff$unitDisplay，${resources.getString(R.string.status_gain_keep_going)}"
                            }
                        }
                        diff < -0.1 -> {
                            if (absDiff > 1.0) {
                                "$greeting${resources.getString(R.string.status_gain_decreased)} $displayDiff$unitDisplay，${resources.getString(R.string.status_gain_watch_nutrition)}"
                            } else {
                                "$greeting${resources.getString(R.string.status_gain_slight_down)} $displayDiff$unitDisplay，${resources.getString(R.string.status_gain_eat_more)}"
                            }
                        }
                        else -> resources.getString(R.string.status_gain_stable)
                    }
                }
                WeightGoalDirection.LOSE -> {
                    when {
                        diff < -0.1 -> {
                            if (absDiff > 1.0) {
                                "$greeting${resources.getString(R.string.status_lose_lost)} $displayDiff$unitDisplay，${resources.getString(R.string.status_lose_keep_it_up)}"
                            } else {
                                "$greeting${resources.getString(R.string.status_lose_slight_down)} $displayDiff$unitDisplay，${resources.getString(R.string.status_lose_on_track)}"
                            }
                        }
                        diff > 0.1 -> {
                            if (absDiff > 1.0) {
                                "$greeting${resources.getString(R.string.status_lose_increased)} $displayDiff$unitDisplay，${resources.getString(R.string.status_lose_reflect_diet)}"
                            } else {
                                "$greeting${resources.getString(R.string.status_lose_slight_up)} $displayDiff$unitDisplay，${resources.getString(R.string.status_lose_watch_intake)}"
                            }
                        }
                        else -> resources.getString(R.string.status_lose_stable)
                    }
                }
                // MAINTAIN uses a wider 0.2 band and does not separate gain from loss. Its text
                // shows only the absolute amount.
                WeightGoalDirection.MAINTAIN -> {
                    if (absDiff < 0.2) resources.getString(R.string.status_maintain_stable)
                    else "$greeting${resources.getString(R.string.status_maintain_fluctuated)} $displayDiff$unitDisplay，${resources.getString(R.string.status_maintain_balance)}"
                }
                WeightGoalDirection.UNKNOWN -> "$greeting${resources.getString(R.string.status_unknown_weight)} $weightDisplay$unitDisplay"
            }
        }

        // 第一次记录
        return "$greeting${resources.getString(R.string.status_first_record)} $weightDisplay$unitDisplay，${resources.getString(R.string.status_first_record_suffix)}"
    }
}
