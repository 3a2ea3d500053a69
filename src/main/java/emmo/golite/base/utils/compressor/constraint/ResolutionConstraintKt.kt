/*
 * Registers a ResolutionConstraint with the given width and height on this Compression.
 */
package emmo.golite.base.utils.compressor.constraint

fun Compression.resolution(width: Int, height: Int) =
    constraint(ResolutionConstraint(width, height))
