/*
 * Declares IndicatorSlot, a singleton object with no members, state or behavior of its own.
 */
package emmo.golite.base.view.segment

object IndicatorSlot
