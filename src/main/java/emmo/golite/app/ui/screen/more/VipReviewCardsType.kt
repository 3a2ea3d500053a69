package emmo.golite.app.ui.screen.more

/** VipReviewCardsList 每个 item 的类型：统一为 null。 */
internal class VipReviewCardsType(
    private val items: List<ReviewData>,
) : (Int) -> Any? {
    /**
     * All review cards report the null type, but items[i] still throws for a bad index.
     */
    override fun invoke(i: Int): Any? {
        items[i]; return null
    }
}
