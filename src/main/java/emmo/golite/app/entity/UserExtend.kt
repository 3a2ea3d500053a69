/*
 * Groups seven nullable String fields for one user; each has a default, so callers can pass any
 * subset by name.
 */
package emmo.golite.app.entity

data class UserExtend(
    val userId: String? = "",

    val isRoomOwner: String? = "",

    val userPkStatus: String? = "",

    val pkRoomId: String? = "",

    val meridiemType: String? = "",

    val gmtCreate: String? = "",

    val gmtModified: String? = ""
)
