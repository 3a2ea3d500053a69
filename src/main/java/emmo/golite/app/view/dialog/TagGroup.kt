/*
 * Groups tag items under an optional title; single-select unless isMultiSelect is set.
 */
package emmo.golite.app.view.dialog

data class TagGroup(
    val title: String? = null,
    val tags: List<TagItem>,
    val isMultiSelect: Boolean = false
)
