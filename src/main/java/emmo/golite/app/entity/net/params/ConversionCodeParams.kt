package emmo.golite.app.entity.net.params

/**
 *兑换码
 */
data class ConversionCodeParams(
    val code: String, // 兑换码
) : BaseParams()
