package emmo.golite.base.view.segment

/**
 * The ways a parent's space can be divided among segment children.
 */
enum class Allocation {
    /**
     * PURPOSE: It indicates the equal allocation of space in the parent.
     */
    EQUAL,

    /**
     * PURPOSE: It indicates wrapping the width of the child.
     */
    WRAP,

    /**
     * PURPOSE: It indicates the proportional allocation of space in the parent.
     */
    PROPORTION
}
