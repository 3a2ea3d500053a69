/*
 * Converts stored integer setting codes into the app's unit, week-start, record-time, decimal and
 * display-time enums. Each mapping accepts codes 0 and 1, and weight also accepts 2 and 3. Any
 * other code falls back to the same value as code 0, so unset or out-of-range settings never
 * throw.
 */
package emmo.golite.app.extensions

import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.DefaultWeightDisplayTime
import emmo.golite.app.constant.HeightUnit
import emmo.golite.app.constant.WeekStartType
import emmo.golite.app.constant.WeightRecordTime
import emmo.golite.app.constant.WeightUnit

/**
 * Weight codes are 0=jin, 1=kg, 2=pound and 3=stone, so a stored 5 yields JIN, the same as 0.
 */
fun Int.getWeightUnit(): WeightUnit = when (this) {
        0 -> WeightUnit.JIN
        1 -> WeightUnit.KG
        2 -> WeightUnit.POUND
        3 -> WeightUnit.STONE
        else -> WeightUnit.JIN
    }

/** 身高单位 Int（0=cm,1=inch）→ HeightUnit 枚举 */
fun Int.getHeightUnit(): HeightUnit = when (this) {
    0 -> HeightUnit.CM
    1 -> HeightUnit.INCH
    else -> HeightUnit.CM
}

/** 一周开始类型 Int（0=周一,1=周日）→ WeekStartType 枚举 */
fun Int.getWeekStartType(): WeekStartType = when (this) {
    0 -> WeekStartType.MONDAY
    1 -> WeekStartType.SUNDAY
    else -> WeekStartType.MONDAY
}

/** 体重记录时间 Int（0=早,1=晚）→ WeightRecordTime 枚举 */
fun Int.getWeightRecordTime(): WeightRecordTime = when (this) {
    0 -> WeightRecordTime.MORNING
    1 -> WeightRecordTime.NIGHT
    else -> WeightRecordTime.MORNING
}

/** 小数位数 Int（0=1位,1=2位）→ DecimalType 枚举 */
fun Int.getDecimalType(): DecimalType = when (this) {
    0 -> DecimalType.ONE
    1 -> DecimalType.TWO
    else -> DecimalType.ONE
}

/**
 * Display time codes are 0=morning and 1=evening, so -1 gives MORNING.
 */
fun Int.getDefaultWeightDisplayTime(): DefaultWeightDisplayTime = when (this) {
    0 -> DefaultWeightDisplayTime.MORNING
    1 -> DefaultWeightDisplayTime.EVENING
    else -> DefaultWeightDisplayTime.MORNING
}
