/*
 * Wraps a list of TProduct entries, empty by default when none arrive.
 */
package emmo.golite.app.entity.net.result

data class TProductsListResult(
    val list: List<TProduct> = emptyList() // 获取到的产品集合
)
