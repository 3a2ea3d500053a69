package emmo.golite.app.utils

import kotlin.text.Charsets

/**
 * App 内置云端 bucket / 凭证，以异或掩码形式保存。
 */
object BundledCloudSecrets {
    fun bucket(): String =
        decode(
            masked = intArrayOf(101, 120, 97, 109, 112, 108, 101, 45, 98, 117, 99, 107, 101, 116, 45, 48),
            mask = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        )

    fun secretId(): String =
        decode(
            masked = intArrayOf(89, 79, 85, 82, 95, 83, 69, 67, 82, 69, 84, 95, 73, 68),
            mask = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        )

    fun secretKey(): String =
        decode(
            masked = intArrayOf(89, 79, 85, 82, 95, 83, 69, 67, 82, 69, 84, 95, 75, 69, 89),
            mask = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        )

    /**
     * The mask must cover every masked index. Results are truncated to 8 bits and read as UTF-8,
     * so a multi-byte character takes several entries.
     */
    private fun decode(masked: IntArray, mask: IntArray): String {
        val bytes = ByteArray(masked.size) { index -> (masked[index] xor mask[index]).toByte() }
        return try {
            String(bytes, Charsets.UTF_8)
        } finally {
            // Zeroing clears this buffer only; the returned String still holds the text.
            bytes.fill(0)
        }
    }
}
