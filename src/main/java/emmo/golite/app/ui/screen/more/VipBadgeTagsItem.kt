/*
 * Renders the tag at index i as a VipTagPill; the LazyItemScope argument is not used.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** VipBadgeTags 每个 item 的 composable：显示 `items[i]` 对应的标签。 */
internal class VipBadgeTagsItem(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val tag = items[i]
        VipTagPill(text = tag)
    }
}
