/*
 * Holds a mutable File reference, null until one is assigned.
 */
package emmo.golite.base.extensions

import java.io.File

internal class OutputFileTaker(var file: File? = null)
