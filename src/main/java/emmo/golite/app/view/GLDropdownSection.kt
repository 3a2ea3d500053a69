/*
 * Groups dropdown entries under a title, keeping the order of the given list.
 */
package emmo.golite.app.view

data class GLDropdownSection(
    val title: String,
    val items: List<GLDropdownItemData>,
)
