/*
 * Does the same as OpenEditWeightSheet: writes the record's date into editWeightClickDate, then
 * sets the shared showBottomSheet flag to true.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import emmo.golite.app.entity.db.WeightRecord

/**
 * 打开编辑体重记录的弹窗
 */
internal class OpenEditWeightSheetAlt(
    private val editWeightClickDate: MutableState<Long>,
    private val showBottomSheet: MutableState<Boolean>,
) : (WeightRecord) -> Unit {

    override fun invoke(record: WeightRecord) {
        editWeightClickDate.value = record.date
        showBottomSheet.value = true
    }
}
