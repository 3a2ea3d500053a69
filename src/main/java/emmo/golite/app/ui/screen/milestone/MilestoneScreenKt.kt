/*
 * Compose previews for the milestone UI. Three sample records, one per milestone state, feed the
 * ongoing card, the list item card in completed and upcoming states, and the full screen content
 * both empty and filled. Each preview wraps its content in the app theme and passes no-op
 * callbacks.
 */
package emmo.golite.app.ui.screen.milestone

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.ui.theme.GoLiteTheme

// Sample records for the previews, placed relative to the current time
private fun previewOngoingRecord(): MilestoneRecord {
    // One day is 86400000 ms, and the L suffix keeps the products in Long: 60 * 86400000 is about
    // 5.2 billion, which would overflow Int. The ongoing span runs from 15 days ago to 15 days
    // ahead.
    return MilestoneRecord(
        startDate = System.currentTimeMillis() - 15 * 86400000L,
        endDate = System.currentTimeMillis() + 15 * 86400000L,
        startWeight = 75.0,
        targetWeight = 70.0,
        recordKey = "preview_ongoing"
    )
}

private fun previewCompletedRecord(): MilestoneRecord {
    // Ended 10 days ago, so the whole span lies in the past.
    return MilestoneRecord(
        startDate = System.currentTimeMillis() - 60 * 86400000L,
        endDate = System.currentTimeMillis() - 10 * 86400000L,
        startWeight = 80.0,
        targetWeight = 72.0,
        recordKey = "preview_completed"
    )
}

private fun previewUpcomingRecord(): MilestoneRecord {
    // Starts 5 days from now, so no part of it has begun.
    return MilestoneRecord(
        startDate = System.currentTimeMillis() + 5 * 86400000L,
        endDate = System.currentTimeMillis() + 35 * 86400000L,
        startWeight = 70.0,
        targetWeight = 65.0,
        recordKey = "preview_upcoming"
    )
}

@Preview(showBackground = true)
@Composable
private fun PreviewMilestoneOngoingItem() {
    GoLiteTheme {
        // Progress is a fixed value here, not computed from the record's dates.
        MilestoneOngoingItem(
            record = previewOngoingRecord(),
            progress = 0.4
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewMilestoneListItemCompleted() {
    GoLiteTheme {
        // The completed and upcoming cards are given no progress value.
        MilestoneListItemCard(
            record = previewCompletedRecord(),
            state = MilestoneState.COMPLETED,
            progress = null
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewMilestoneListItemUpcoming() {
    GoLiteTheme {
        MilestoneListItemCard(
            record = previewUpcomingRecord(),
            state = MilestoneState.UPCOMING,
            progress = null
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewMilestoneScreenEmpty() {
    GoLiteTheme {
        // An empty list previews the screen with no milestones.
        MilestoneScreenContent(
            list = emptyList(),
            onSearch = {},
            onAdd = {},
            onSelect = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewMilestoneScreenWithData() {
    GoLiteTheme {
        MilestoneScreenContent(
            list = listOf(
                MilestoneListItem.OngoingItem(previewOngoingRecord(), 0.4),
                MilestoneListItem.CompletedItem(previewCompletedRecord()),
                MilestoneListItem.UpcomingItem(previewUpcomingRecord())
            ),
            onSearch = {},
            onAdd = {},
            onSelect = {}
        )
    }
}
