/*
 * One selectable option: id, title, icon resource, and selection flag defaulting to false.
 */
package emmo.golite.app.view.dialog

data class CardOptionItem(
    val id: String,
    val title: String,
    val iconRes: Int,
    val isSelected: Boolean = false,
)
