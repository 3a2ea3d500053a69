/*
 * Registers a SizeConstraint on this Compression, with stepSize and maxIteration each defaulting
 * to 10.
 */
package emmo.golite.base.utils.compressor.constraint

fun Compression.size(maxFileSize: Long, stepSize: Int = 10, maxIteration: Int = 10) =
    constraint(SizeConstraint(maxFileSize, stepSize, maxIteration))
