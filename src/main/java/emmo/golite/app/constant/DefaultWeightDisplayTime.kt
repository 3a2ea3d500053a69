/*
 * Chooses morning (0) or evening (1) as the default weight display time.
 */
package emmo.golite.app.constant

/**
 * 默认体重展示时间（支持早晨和晚上）
 */
enum class DefaultWeightDisplayTime(val value: Int) {
    MORNING(0),      // 早晨
    EVENING(1)       // 晚上
}
