/*
 * Maps integer push event codes 5 to 13 onto named event kinds.
 */
package emmo.golite.app.push

enum class PkPushEventType(val value: Int) {
    JOIN_REQUEST(5),
    JOIN_ACCEPT(6),
    JOIN_REJECT(7),
    START(8),
    END(9),
    DISMISS(10),
    TAP(11),
    PAST_DUE(12),
    LEAVE_MESSAGE(13);

    companion object {
        fun fromInt(value: Int?): PkPushEventType? {
            // Linear scan over the constants; a null or unknown code yields null.
            return values().find { it.value == value }
        }
    }
}
