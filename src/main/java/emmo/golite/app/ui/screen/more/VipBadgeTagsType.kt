package emmo.golite.app.ui.screen.more

/** VipBadgeTags 每个 item 的类型：统一为 null。 */
internal class VipBadgeTagsType(
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Every tag shares the null type, but items[i] still throws for an out-of-range index.
     */
    override fun invoke(i: Int): Any? {
        items[i]; return null
    }
}
