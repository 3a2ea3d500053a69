/*
 * Limits an image's resolution for the compressor. isSatisfied reads only the image bounds, while
 * satisfy decodes a subsampled copy, turns it upright and writes it back.
 */
package emmo.golite.base.utils.compressor.constraint

import android.graphics.BitmapFactory
import emmo.golite.base.utils.compressor.calculateInSampleSize
import emmo.golite.base.utils.compressor.decodeSampledBitmapFromFile
import emmo.golite.base.utils.compressor.determineImageRotation
import emmo.golite.base.utils.compressor.overWrite
import java.io.File

/**
 * PURPOSE: Implementation of [Constraint] which downsamples an image until no further halving
 * keeps it at least [width] x [height].
 */
internal class ResolutionConstraint(private val width: Int, private val height: Int) : Constraint {

    override fun isSatisfied(imageFile: File): Boolean {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, options)
        // With a 400x300 target, a 1600x1200 file yields sample size 4, so it is unsatisfied.
        // After rewriting it at 400x300, the result is 1 and the check passes.
        return calculateInSampleSize(options, width, height) <= 1
    }

    override fun satisfy(imageFile: File): File {
        // Rotation is applied before writing because overWrite encodes only the bitmap's pixels.
        val bitmap = determineImageRotation(imageFile, decodeSampledBitmapFromFile(imageFile, width, height))
        return imageFile.overWrite(bitmap)
    }
}
