/*
 * Holds composable lambdas in one object so each is created once and reused. It has three
 * fixed-height spacers for lazy list items and three milestone card samples, each padded in a
 * column and then wrapped in a light grey Surface. It also has two full renders of
 * MilestoneScreenContent, one with sample groups and one with none. All sample data comes from
 * previewUpcomingRecord, previewCompletedRecord and previewOngoingRecord.
 */
package emmo.golite.app.ui.screen.milestone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMilestoneScreenKt {
    /**
     * Spacers of 25, 80 and 10 dp differ only in height and take LazyItemScope as receiver, so
     * they can only be used as lazy list item content.
     */
    internal val lambda1285240200: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(25.dp))
    }

    internal val lambda1986943470: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(80.dp))
    }

    internal val lambda374525719: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
    }

    internal val lambda1097305394: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The upcoming sample passes no numeric argument, unlike the completed and ongoing
            // samples below.
            MilestoneListItemCard(
                item = previewUpcomingRecord(),
                milestoneState = MilestoneState.UPCOMING,
            )
        }
    }

    /**
     * The inner column lambda is read as a field when this lambda runs, not when the object is
     * initialized.
     */
    internal val lambda2053729961: @Composable () -> Unit = {
        Surface(color = Color(0xFFF5F5F5), content = lambda1097305394)
    }

    internal val lambda749952775: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 73.0 is passed by position after named arguments, so its meaning follows
            // MilestoneListItemCard's parameter order.
            MilestoneListItemCard(
                item = previewCompletedRecord(),
                milestoneState = MilestoneState.COMPLETED,
                73.0,
            )
        }
    }

    internal val lambda1852104578: @Composable () -> Unit = {
        Surface(color = Color(0xFFF5F5F5), content = lambda749952775)
    }

    internal val lambda968509371: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 72.5 fills MilestoneOngoingItem's second parameter by position.
            MilestoneOngoingItem(
                item = previewOngoingRecord(),
                72.5,
            )
        }
    }

    internal val lambda2093514870: @Composable () -> Unit = {
        Surface(color = Color(0xFFF5F5F5), content = lambda968509371)
    }

    /**
     * One group for each MilestoneState, each holding a single record, ordered ongoing, upcoming,
     * completed. The unnamed {} fills the second parameter by position.
     */
    internal val lambda400171162: @Composable () -> Unit = {
        MilestoneScreenContent(
            milestones = listOf(
                MilestoneListItem(
                    milestoneState = MilestoneState.ONGOING,
                    items = listOf(
                        previewOngoingRecord()
                    )
                ),
                MilestoneListItem(
                    milestoneState = MilestoneState.UPCOMING,
                    items = listOf(
                        previewUpcomingRecord()
                    )
                ),
                MilestoneListItem(
                    milestoneState = MilestoneState.COMPLETED,
                    items = listOf(
                        previewCompletedRecord()
                    )
                )
            ),
            {},
            onNavigateBack = {},
            onItemClick = {}
        )
    }

    /**
     * Same call with an empty milestones list, so no groups are passed to the screen.
     */
    internal val lambda843987639: @Composable () -> Unit = {
        MilestoneScreenContent(
            milestones = emptyList(),
            {},
            onNavigateBack = {},
            onItemClick = {},
        )
    }
}
