/*
 * Returns null as the content type for every index, after reading items[index].
 */
package emmo.golite.app.ui.screen.home

/**
 * 列表项类型，始终为 null
 */
internal class ItemTypeProvider(val items: List<MonthData>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
