package emmo.golite.app.entity.net.params

/**
 * The text (an AI chat room name) to check against the server's sensitive-word list.
 */
class SensitiveWordCheckParams(val name: String) : BaseParams()
