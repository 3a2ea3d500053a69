package emmo.golite.app.ui.screen.more

/** VipReviewCardsList 每个 item 的 key：(i, item)。 */
internal class VipReviewCardsKey(
    private val key: (Int, ReviewData) -> Any,
    private val items: List<ReviewData>,
) : (Int) -> Any {
    /**
     * Reads items[i] before calling key, so an out-of-range index throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
