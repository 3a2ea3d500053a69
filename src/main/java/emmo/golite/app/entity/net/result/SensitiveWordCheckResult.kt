package emmo.golite.app.entity.net.result

/**
 * 敏感词校验结果
 */
data class SensitiveWordCheckResult(
    val exist: Boolean? = null,
    val keyword: String? = null,
)
