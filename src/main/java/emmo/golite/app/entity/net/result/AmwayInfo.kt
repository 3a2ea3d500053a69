/*
 * Flat record of string fields for one entry, covering link, picture, counts, review outcome and
 * timestamps.
 */
package emmo.golite.app.entity.net.result

data class AmwayInfo(
    val operateActivitiesId: String = "",
    val userId: String = "",
    val platform: String = "",
    val workLink: String = "",
    val picUrl: String = "",
    val likeCount: String = "",
    val commentCount: String = "",
    val reviewStatus: String = "",
    val failReason: String = "",
    val redemptionCode: String = "",
    val gmtCreate: String = "",
    val gmtModified: String = ""
)
