/*
 * Renders the review at index i as a VipReviewCard; the LazyItemScope parameter is not used, and
 * an index out of range throws.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** VipReviewCardsList 每个 item 的 composable：显示 `items[i]` 对应的评价卡片。 */
internal class VipReviewCardsItem(
    private val items: List<ReviewData>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val review = items[i]
        VipReviewCard(review = review)
    }
}
