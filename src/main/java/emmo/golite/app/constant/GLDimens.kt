package emmo.golite.app.constant

import androidx.compose.ui.unit.dp

/**
 * Values are in dp, so they scale with screen density.
 */
object GLDimens {
    /** 主页面边距 */
    val PageMarginMain = 20.dp
    /** 页面边距 */
    val PageMargin = 16.dp
    /** 标题栏高度 */
    val TitleBarHeight = 50.dp
    /** 圆形图标尺寸 */
    val CircleIconSize = 40.dp
    /** 标题顶部间距 */
    val TitleTopMargin = 16.dp
    /** 设置项内容区域高度 */
    val SettingItemHeight = 62.dp
}
