/*
 * Five fixed range values, including NONE; no behavior is attached here.
 */
package emmo.golite.app.network.ai

enum class DataRange {
    DAY,
    WEEK,
    MONTH,
    ALL,
    NONE
}
