/*
 * Holds shared Compose dp sizes for page margins, the title bar, circular icons and setting rows.
 */
package emmo.golite.app.constant

import androidx.compose.ui.unit.dp

object GLDimens {
    /** 主页面边距 */
    val pageMarginMain = 20.dp
    /** 页面边距 */
    val pageMargin = 16.dp
    /** 标题栏高度 */
    val titleBarHeight = 50.dp
    /** 圆形图标尺寸 */
    val circleIconSize = 40.dp
    /** 标题顶部间距 */
    val titleTopMargin = 16.dp
    /** 设置项内容区域高度 */
    val settingItemHeight = 62.dp
}
