/*
 * Weight units, each tied to a fixed int value from 0 to 3.
 */
package emmo.golite.app.constant

enum class WeightUnit(val value: Int) {
    JIN(0),
    KG(1),
    POUND(2),
    STONE(3)
}
