package emmo.golite.base.utils.compressor.constraint

import java.io.File
import kotlin.io.copyTo

/**
 * PURPOSE: Implementation of [Constraint] which checks file path and copies to [destination].
 */
internal class DestinationConstraint(private val destination: File) : Constraint {
    override fun isSatisfied(imageFile: File): Boolean {
        // Absolute paths are compared without being canonicalised, so a dotted or linked path to
        // the same file still counts as different.
        return imageFile.absolutePath == destination.absolutePath
    }

    override fun satisfy(imageFile: File): File {
        return imageFile.copyTo(destination, overwrite = true)
    }
}
