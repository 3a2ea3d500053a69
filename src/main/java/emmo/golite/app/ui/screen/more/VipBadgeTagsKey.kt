package emmo.golite.app.ui.screen.more

/** VipBadgeTags 每个 item 的 key：key(i, items[i])。 */
internal class VipBadgeTagsKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * Looks up items[i] first, so an index outside items throws before key is called.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
