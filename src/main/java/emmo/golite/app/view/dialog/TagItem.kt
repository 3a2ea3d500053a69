/*
 * One selectable tag with its id, label and an unselected default.
 */
package emmo.golite.app.view.dialog

data class TagItem(
    val id: String,
    val title: String,
    val isSelected: Boolean = false
)
