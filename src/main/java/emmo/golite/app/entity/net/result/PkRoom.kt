/*
 * Holds one PK room record entirely as strings, including dates, day counts and status, so any
 * parsing or comparison happens elsewhere.
 */
package emmo.golite.app.entity.net.result

/**
 * Fields typed String? default to null and the rest to an empty string, so a missing value reads
 * differently per field.
 */
data class PkRoom(
    val userId: String? = null,
    val pkRoomId: String = "",
    val pkName: String = "",
    val penalties: String = "",
    val ownerUserId: String = "",
    val opponentUserId: String? = null,
    val pkStatus: String = "",
    val startDate: String = "",
    val durationDays: String = "",
    val endDate: String = "",
    val privacyMode: String? = null,
    val joinCode: String = "",
    val endRequestBy: String? = null,
    val endRequestTime: String? = null,
    val autoEnded: String? = null,
    val winnerUserId: String? = null,
    val pkVerdictId: String? = null,
    val gmtCreate: String = "",
    val gmtModified: String = "",
    val expirationTime: String = "",
    val countdownDays: String = ""
)
