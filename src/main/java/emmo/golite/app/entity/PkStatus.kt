/*
 * Lists the PK states, each tied to the string code it is stored or sent as.
 */
package emmo.golite.app.entity

enum class PkStatus(val value: String) {
    NONE("-1"),  // 空闲
    WAITING("0"),  // 等待中
    MATCHED("1"),  // 已匹配，待对方确认
    ONGOING("2"),  // 进行中
    FINISHED("3"),  // 已结束
    CANCELLED("4");  // 已取消

    companion object {
        fun fromValue(value: String?): PkStatus {
            // Scans all six constants in order, so a null or unknown value falls back to NONE.
            return values().find { it.value == value } ?: NONE
        }
    }
}
