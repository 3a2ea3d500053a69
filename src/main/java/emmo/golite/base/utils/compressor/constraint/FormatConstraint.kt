package emmo.golite.base.utils.compressor.constraint

import android.graphics.Bitmap
import emmo.golite.base.utils.compressor.compressFormat
import emmo.golite.base.utils.compressor.loadBitmap
import emmo.golite.base.utils.compressor.overWrite
import java.io.File

/**
 * PURPOSE: Implementation of [Constraint] which checks if an image at given [format] is present.
 */
internal class FormatConstraint(private val format: Bitmap.CompressFormat) : Constraint {
    /**
     * Satisfied when the file's detected format already matches, so a matching file is not
     * re-encoded.
     */
    override fun isSatisfied(imageFile: File) = format == imageFile.compressFormat()
    /**
     * No quality is passed, so overWrite's default applies.
     */
    override fun satisfy(imageFile: File): File =
        imageFile.overWrite(imageFile.loadBitmap(), format)
}
