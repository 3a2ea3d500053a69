/*
 * Renders the card for one month by index, passing ListItem the handlers for editing and deleting.
 * The edit handlers write into MutableState objects owned by the caller, so whatever reads
 * editWeightClickDate and showBottomSheet sees the clicked record's date and the open request. The
 * delete handler refreshes the same monthDataList that is passed to ListItem.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * 数据卡片，一个个卡片
 */
internal class ItemContent(
    private val items: List<MonthData>,
    private val monthDataList: SnapshotStateList<MonthData>,
    private val editWeightClickDate: MutableState<Long>,
    private val showBottomSheet: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // items[index] throws for an index outside items, so the list's item count must match
        // items.size.
        val monthData = items[index]
        ListItem(
            monthData = monthData,
            monthDataList = monthDataList,
            openEditWeightSheet = remember {
                OpenEditWeightSheet(
                    editWeightClickDate,
                    showBottomSheet
                )
            },
            openEditWeightSheetAlt = remember {
                OpenEditWeightSheetAlt(
                    editWeightClickDate,
                    showBottomSheet
                )
            },
            deleteListener = remember { DeleteWeightListener(monthDataList) }
        )
    }
}
