package emmo.golite.app.entity.net.params

/**
 * Asks the server to send a login or bind code to this phone.
 */
class SendPhoneParams(val phone: String) : BaseParams()
