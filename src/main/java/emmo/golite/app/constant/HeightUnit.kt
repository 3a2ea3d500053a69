/*
 * Defines height units. display() shows INCH as "ft" and CM as "cm".
 */
package emmo.golite.app.constant

/**
 * 身高单位定义
 */
enum class HeightUnit(val value: Int) {
    CM(0),
    INCH(1);

    fun display(): String = if (this == INCH) "ft" else "cm"
}
