package emmo.golite.app.constant

/**
 * 身材记录（正面/侧面）
 */
enum class BodyType {
    /**
     * Declaration order sets the ordinal: FRONT is 0, SIDE is 1.
     */
    FRONT,  // 正面
    SIDE    // 侧面
}
