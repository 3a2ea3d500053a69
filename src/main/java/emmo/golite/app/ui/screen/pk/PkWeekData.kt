/*
 * Holds one PK week, identified by the timestamp at which it starts.
 */
package emmo.golite.app.ui.screen.pk

data class PkWeekData(
    val weekStartTimestamp: Long,
)
