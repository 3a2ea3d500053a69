/*
 * Holds the five string fields of one verdict; as a data class, equality compares all five.
 */
package emmo.golite.app.view.dialog

data class PkVerdictInfo(
    val winnerUsername: String,
    val winnerAvatarUrl: String,
    val loserUsername: String,
    val pkName: String,
    val penalties: String
)
