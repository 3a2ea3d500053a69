/*
 * Handles a tap on a record by storing its date in the shared edit state and then setting the
 * shared showBottomSheet flag to true.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import emmo.golite.app.entity.db.WeightRecord

/**
 * 打开编辑体重记录的弹窗
 */
internal class OpenEditWeightSheet(
    private val editWeightClickDate: MutableState<Long>,
    private val showBottomSheet: MutableState<Boolean>,
) : (WeightRecord) -> Unit {

    override fun invoke(record: WeightRecord) {
        editWeightClickDate.value = record.date
        showBottomSheet.value = true
    }
}
