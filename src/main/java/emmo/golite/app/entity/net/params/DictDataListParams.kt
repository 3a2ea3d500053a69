package emmo.golite.app.entity.net.params

/**
 * 接口用字典参数
 */
data class DictDataListParams(
    val type: String = "golite_config"
)
