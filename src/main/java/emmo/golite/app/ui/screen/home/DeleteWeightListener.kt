/*
 * Deletes a weight record when invoked. It then rebuilds the month list through initData, so the
 * shared list reflects the removal.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.snapshots.SnapshotStateList
import emmo.golite.app.entity.db.WeightRecord

/**
 * 删除体重记录
 */
internal class DeleteWeightListener(
    private val monthDataList: SnapshotStateList<MonthData>,
) : (WeightRecord) -> Unit {

    override fun invoke(record: WeightRecord) {
        WeightRecord.delete(record)
        initData(monthDataList)
    }
}
