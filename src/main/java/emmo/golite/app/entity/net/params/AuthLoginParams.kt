/*
 * Holds third-party login profile data, with a mutable, nullable callback wrapping a single code.
 */
package emmo.golite.app.entity.net.params

data class AuthLoginParams(
    val authSource: String,
    val avatarUrl: String,
    val nickname: String,
    val openid: String,
    var callback: ThirdCallBack?
) {
    data class ThirdCallBack(
        val code: String
    )
}
