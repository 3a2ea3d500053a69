/*
 * Each weigh-in slot holds an explicit int value, kept separate from its ordinal.
 */
package emmo.golite.app.constant

/**
 * 体重记录时间定义
 */
enum class WeightRecordTime(val value: Int) {
    MORNING(0),
    NIGHT(1),
}
