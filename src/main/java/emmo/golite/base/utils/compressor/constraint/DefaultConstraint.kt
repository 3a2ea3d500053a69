/*
 * Resizes, rotates and re-encodes an image in one pass. satisfy decodes a sampled bitmap at the
 * configured width and height, applies the rotation that determineImageRotation derives from the
 * file, and overwrites the file with the configured format and quality. It then sets isResolved,
 * so isSatisfied reports true from then on.
 */
package emmo.golite.base.utils.compressor.constraint

import android.graphics.Bitmap
import emmo.golite.base.utils.compressor.decodeSampledBitmapFromFile
import emmo.golite.base.utils.compressor.determineImageRotation
import emmo.golite.base.utils.compressor.overWrite
import java.io.File

/**
 * PURPOSE: Implementation of [Constraint] which checks if an image is resolved at given [width] and [height].
 */
internal class DefaultConstraint(
    private val width: Int = 612, private val height: Int = 816,
    private val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    private val quality: Int = 80
) : Constraint {
    /**
     * Per-instance flag that is never reset, and isSatisfied ignores its file argument, so one
     * satisfy call marks every later file as satisfied.
     */
    private var isResolved = false
    override fun isSatisfied(imageFile: File): Boolean {
        return isResolved
    }

    override fun satisfy(imageFile: File): File {
        val bitmap = decodeSampledBitmapFromFile(imageFile, width, height)
        val rotatedBitmap = determineImageRotation(imageFile, bitmap)
        val file = imageFile.overWrite(rotatedBitmap, format, quality)
        // Set only after the overwrite returns, so an exception in any earlier step leaves the
        // constraint unsatisfied.
        isResolved = true

        return file
    }
}
