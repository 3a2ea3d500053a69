/*
 * Holds one server dictionary entry; toString hides every field, so logged entries never show
 * their values.
 */
package emmo.golite.app.entity.net.result

data class DictData(
    // 字典标签
    val dictLabel: String? = null,
    // 字典键值
    val dictValue: String? = null,
    // 字典类型
    val dictType: String? = null,
    // 状态
    val status: String? = null,
    // 值是否已加密
    val isEncrypted: Int? = null,
) {
    override fun toString(): String {
        return "DictData(<redacted>)"
    }
}
