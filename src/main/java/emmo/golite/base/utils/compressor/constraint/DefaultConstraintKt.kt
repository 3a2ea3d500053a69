/*
 * Registers a DefaultConstraint on this Compression, with defaults of 612 by 816, JPEG and quality
 * 80 unless overridden.
 */
package emmo.golite.base.utils.compressor.constraint

import android.graphics.Bitmap

fun Compression.default(
    width: Int = 612, height: Int = 816,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 80
) = constraint(DefaultConstraint(width, height, format, quality))
