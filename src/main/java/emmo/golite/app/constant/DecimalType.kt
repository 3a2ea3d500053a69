package emmo.golite.app.constant

/**
 * 小数位数
 * - ONE: 保留 1 位小数
 * - TWO: 保留 2 位小数
 */
enum class DecimalType(val value: Int) {
    /**
     * value is an index, not a digit count: ONE stores 0 and TWO stores 1.
     */
    ONE(0),
    TWO(1)
}
