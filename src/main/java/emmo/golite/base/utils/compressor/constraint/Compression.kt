/*
 * Collects Constraint instances in the order they are added and exposes them to module code as a
 * read-only list.
 */
package emmo.golite.base.utils.compressor.constraint

class Compression {
    private val _constraints = mutableListOf<Constraint>()
    internal val constraints: List<Constraint>
        get() = _constraints

    fun constraint(constraint: Constraint) {
        _constraints.add(constraint)
    }
}
