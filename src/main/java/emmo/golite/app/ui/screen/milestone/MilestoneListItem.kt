package emmo.golite.app.ui.screen.milestone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.view.SwipeDeleteContainer

/**
 * Where a milestone stands against now: see fetchMilestonesGrouped.
 */
enum class MilestoneState {
    ONGOING,
    UPCOMING,
    COMPLETED
}

/**
 * One group of the milestone list: its state header and its records.
 */
data class MilestoneListItem(
    val state: MilestoneState,
    val list: List<MilestoneRecord>
)

/**
 * The record at [index] of its group: a tap edits it, swiping left reveals delete.
 */
@Composable
fun MilestoneListItem(
    list: List<MilestoneRecord>,
    item: MilestoneListItem,
    index: Int,
    onClick: (MilestoneRecord) -> Unit,
    onDelete: (MilestoneRecord) -> Unit
) {
    val record = list[index]
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(20.dp))
    ) {
        SwipeDeleteContainer(
            key = record.uuid,
            content = {
                Box(modifier = Modifier.glClick { onClick(record) }) {
                    if (item.state == MilestoneState.ONGOING) {
                        MilestoneOngoingItem(record)
                    } else {
                        MilestoneListItemCard(record, item.state)
                    }
                }
            },
            onDelete = { onDelete(record) }
        )
    }
}
