package emmo.golite.base.view.segment

/**
 * PURPOSE: Represents the different modes for arranging the width of items.
 */
sealed class ItemWidthMode {
    /** Arranges items with equal width. */
    object Equal : ItemWidthMode()

    /** Arranges items proportional to their content. */
    object Proportional : ItemWidthMode()
}
