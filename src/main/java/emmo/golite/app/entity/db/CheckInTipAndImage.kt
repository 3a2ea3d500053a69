/*
 * Pairs a check-in tip text with the resource id of its image.
 */
package emmo.golite.app.entity.db

data class CheckInTipAndImage(val tip: String, val imageResId: Int)
