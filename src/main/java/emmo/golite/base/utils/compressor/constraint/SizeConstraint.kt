package emmo.golite.base.utils.compressor.constraint

import emmo.golite.base.utils.compressor.loadBitmap
import emmo.golite.base.utils.compressor.overWrite
import java.io.File

/**
 * PURPOSE: Implementation of [Constraint] which re-encodes an image at falling quality (100 minus
 * stepSize per step, never below minQuality) until it is at most [maxFileSize] bytes or
 * [maxIteration] steps have run.
 */
internal class SizeConstraint(
    private val maxFileSize: Long,
    private val stepSize: Int = 10,
    private val maxIteration: Int = 10,
    private val minQuality: Int = 10
) : Constraint {
    private var iteration: Int = 0

    override fun isSatisfied(imageFile: File): Boolean =
        imageFile.length() <= maxFileSize || iteration >= maxIteration

    override fun satisfy(imageFile: File): File {
        iteration++
        val quality = (100 - iteration * stepSize).coerceAtLeast(minQuality)
        return imageFile.overWrite(imageFile.loadBitmap(), quality = quality)
    }
}
