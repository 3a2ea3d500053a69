/*
 * Pairs an icon resource ID with a title for one feature entry.
 */
package emmo.golite.app.ui.screen.more

data class FeatureItem(
    val iconRes: Int, // 功能图标
    val title: String  // 功能名称
)
