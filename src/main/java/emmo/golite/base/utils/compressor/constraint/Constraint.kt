/*
 * Pairs a test of whether an image file meets a rule with an action that returns a file meeting
 * it.
 */
package emmo.golite.base.utils.compressor.constraint

import java.io.File

interface Constraint {
    fun isSatisfied(imageFile: File): Boolean
    fun satisfy(imageFile: File): File
}
