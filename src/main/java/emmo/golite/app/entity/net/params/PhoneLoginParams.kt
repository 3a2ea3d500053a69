/*
 * Pairs a phone number with the verification code used to log in.
 */
package emmo.golite.app.entity.net.params

data class PhoneLoginParams(
    val phoneNumber:String,
    val verificationCode:String,
) : BaseParams()
