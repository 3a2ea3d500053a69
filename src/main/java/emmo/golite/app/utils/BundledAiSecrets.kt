package emmo.golite.app.utils

import kotlin.text.Charsets

/**
 * Each value is restored by XOR with a mask of the same length. A shorter mask throws an index
 * error, and toByte keeps only the low 8 bits (0x141 becomes 0x41).
 */
object BundledAiSecrets {
    /**
     * The restored array goes to the caller unwiped, so the caller owns it and must clear it.
     */
    fun dictionaryKeyBytes(): ByteArray =
        restore(
            intArrayOf(89, 79, 85, 82, 95, 51, 50, 95, 66, 89, 84, 69, 95, 68, 73, 67, 84, 73, 79, 78, 65, 82, 89, 95, 75, 69, 89, 95, 72, 69, 82, 69),
            intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        )

    fun deepSeekApiKey(): String {
        val bytes = restore(
            intArrayOf(89, 79, 85, 82, 95, 68, 69, 69, 80, 83, 69, 69, 75, 95, 65, 80, 73, 95, 75, 69, 89),
            intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        )
        // Only the temporary byte buffer is zeroed; the returned String keeps its own copy of the
        // characters.
        return try {
            String(bytes, Charsets.UTF_8)
        } finally {
            bytes.fill(0)
        }
    }

    fun doubaoApiKey(): String {
        val bytes = restore(
            intArrayOf(89, 79, 85, 82, 95, 68, 79, 85, 66, 65, 79, 95, 65, 80, 73, 95, 75, 69, 89),
            intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        )
        return try {
            String(bytes, Charsets.UTF_8)
        } finally {
            bytes.fill(0)
        }
    }

    // 按位异或还原被掩码的字节
    private fun restore(masked: IntArray, mask: IntArray): ByteArray =
        ByteArray(masked.size) { index -> (masked[index] xor mask[index]).toByte() }
}
