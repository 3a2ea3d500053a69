/*
 * Holds one PK record: room and owner, dates and duration, status, winner and loser identities,
 * scores, weights, clock-in days, penalties and read flags. Every field is a nullable String, so
 * dates, numbers and flags stay unparsed here.
 */
package emmo.golite.app.entity.net.result

/**
 * Every parameter defaults to null, so the class can be built with no arguments and any absent
 * value stays null. The generated equals, hashCode and copy cover every field.
 */
data class PkHistoryItem(
    val currentUserWinFlag: String? = null,
    val pkVerdictId: String? = null,
    val pkRoomId: String? = null,
    val ownerName: String? = null,
    val pkName: String? = null,
    val startDate: String? = null,
    val durationDays: String? = null,
    val endDate: String? = null,
    val pkStatus: String? = null,
    val autoEnded: String? = null,
    val winnerUserId: String? = null,
    val penalties: String? = null,
    val winnerUsername: String? = null,
    val winnerAvatarUrl: String? = null,
    val loserUserId: String? = null,
    val loserUsername: String? = null,
    val loserAvatarUrl: String? = null,

    val reason: String? = null,
    val winnerScore: String? = null,
    val winnerWeightStart: String? = null,
    val winnerWeightEnd: String? = null,
    val winnerWeightType: String? = null,
    val winerClockinDays: String? = null,
    val loserScore: String? = null,
    val loserWeightStart: String? = null,
    val loserWeightEnd: String? = null,
    val loserWeightType: String? = null,
    val loserClockinDays: String? = null,
    val penaltyExecuted: String? = null,

    val isRead: String? = null,
    val winerIsRead: String? = null,
    val loserIsRead: String? = null,

    val gmtCreate: String? = null,
    val gmtModified: String? = null,

    )
