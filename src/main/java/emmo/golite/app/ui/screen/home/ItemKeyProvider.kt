/*
 * Turns a key function of index and item into a lookup by index alone over items.
 */
package emmo.golite.app.ui.screen.home

/**
 * 根据下标和数据生成列表项的 key
 */
internal class ItemKeyProvider(val key: (Int, Any?) -> Any, val items: List<MonthData>) :
    (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
