/*
 * Registers a QualityConstraint with the given quality on this Compression.
 */
package emmo.golite.base.utils.compressor.constraint

fun Compression.quality(quality: Int) = constraint(QualityConstraint(quality))
