/*
 * Adds a DestinationConstraint to this Compression that targets the given file.
 */
package emmo.golite.base.utils.compressor.constraint

import java.io.File

fun Compression.destination(destination: File) = constraint(DestinationConstraint(destination))
