/*
 * Pairs a section title with the SettingItem rows under it.
 */
package emmo.golite.app.view

data class SectionGroupData(
    val title: String,
    val items: List<SettingItem>,
)
