/*
 * Wraps the dictionary entry list, which is null when the response carries none.
 */
package emmo.golite.app.entity.net.result

data class DictDataListResult(
    val dictDataList: List<DictData>? = null,
)
