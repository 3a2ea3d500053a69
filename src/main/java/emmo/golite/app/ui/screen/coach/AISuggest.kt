/*
 * Describes one coach suggestion: its string resource, category label and DataRange.
 */
package emmo.golite.app.ui.screen.coach

import emmo.golite.app.network.ai.DataRange

data class AISuggest(
    val titleRes: Int,
    val category: String,
    val range: DataRange
)
