/*
 * Holds an integer icon, title, optional subtitle and click callback.
 */
package emmo.golite.app.view

data class SettingItem(
    val icon: Int,
    val title: String,
    val subTitle: String = "",
    val onClick: () -> Unit,
)
