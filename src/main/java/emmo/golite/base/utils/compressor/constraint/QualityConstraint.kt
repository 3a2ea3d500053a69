package emmo.golite.base.utils.compressor.constraint

import emmo.golite.base.utils.compressor.loadBitmap
import emmo.golite.base.utils.compressor.overWrite
import java.io.File

/**
 * PURPOSE: Implementation of [Constraint] which checks if an image is compressed at given [quality].
 */
internal class QualityConstraint(private val quality: Int) : Constraint {
    /**
     * The check ignores the file, so it is satisfied only after one satisfy call.
     */
    private var isResolved = false
    override fun isSatisfied(imageFile: File): Boolean {
        return isResolved
    }

    /**
     * apply sets the flag after overWrite returns and keeps the returned file as the result.
     */
    override fun satisfy(imageFile: File): File =
        imageFile.overWrite(imageFile.loadBitmap(), quality = quality).apply { isResolved = true }
}
