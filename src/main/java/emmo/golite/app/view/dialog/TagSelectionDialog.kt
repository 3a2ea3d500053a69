/*
 * Renders a panel of grouped tag chips, lets the user toggle them, and passes the chosen ids out
 * on confirm. TagSelectionDialog seeds one shared list of selected ids from the tags flagged
 * isSelected in every group. Each TagChip takes its colours from that list, and its click handler
 * edits the list. The confirm button copies the list out to onConfirm. Edits are never written
 * back into the TagItem objects, and the close action calls onDismiss without reporting them.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.screen.coach.CoachColor
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLBarConfirmButton

@Composable
fun TagSelectionDialog(
    title: String,
    groups: List<TagGroup>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit
) {
    // Track selected tags globally
    val selectedTags = remember(groups) {
        // Keyed on groups, so passing a different groups list rebuilds the selection and drops
        // unconfirmed edits. With the same list it survives recomposition. As a snapshot state
        // list, each add or remove recomposes the chips that read it.
        mutableStateListOf<String>().apply {
            // Ids from all groups go into one flat list, so two groups that share an id also share
            // its selected state.
            addAll(groups.flatMap { group -> group.tags.filter { it.isSelected }.map { it.id } })
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(CoachColor.bg)
            .padding(top = GLDimens.titleTopMargin, bottom = 20.dp)
            .navigationBarsPadding()
    ) {
        // Title Bar
        GLTitleBar(
            title = title,
            style = BackIconStyle.Close,
            onBack = onDismiss,
            customRight = {
                GLBarConfirmButton(
                    onClick = { onConfirm(selectedTags.toList()) }
                )
            }
        )

        // Tag groups
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 250.dp) // Ensure minimum height
                .padding(horizontal = 20.dp)
        ) {
            // Each group draws an optional header, then its chips in a wrapping row.
            groups.forEach { group ->
                if (!group.title.isNullOrEmpty()) {
                    // This spacer exists only when a title is shown. Untitled groups sit closer
                    // together, separated by just the 12.dp spacer below.
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = group.title,
                        color = Color(0xFF8E8E93),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Chips are recreated from group.tags on each recomposition, and their
                    // highlight comes only from selectedTags, not from tag.isSelected.
                    group.tags.forEach { tag ->
                        val isSelected = selectedTags.contains(tag.id)

                        TagChip(
                            tag = tag,
                            isSelected = isSelected,
                            onClick = {
                                val selected = selectedTags.contains(tag.id)
                                if (group.isMultiSelect) {
                                    // Multi-select just toggles membership. With [2] selected,
                                    // tapping id 4 gives [2, 4], and tapping it again gives [2].
                                    if (selected) selectedTags.remove(tag.id)
                                    else selectedTags.add(tag.id)
                                } else {
                                    // Tapping the tag that is already selected in a single-select
                                    // group does nothing, so once such a group has a selection it
                                    // can't be emptied by tapping.
                                    if (!selected) {
                                        // Single select: drop any other tag of this group first
                                        val groupTagIds = group.tags.map { it.id }
                                        // Removes only ids belonging to this group, then appends
                                        // the new one. With [2, 4] selected, tapping id 1 in the
                                        // goal group gives [4, 1], because the list keeps
                                        // insertion order.
                                        selectedTags.removeAll { groupTagIds.contains(it) }
                                        selectedTags.add(tag.id)
                                    }
                                }
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

@Composable
fun TagChip(tag: TagItem, isSelected: Boolean, onClick: () -> Unit) {
    // A selected chip turns white with black text, and an unselected one uses the CoachColor card
    // and text colours.
    val backgroundColor = if (isSelected) Color.White else CoachColor.cardBg
    val contentColor = if (isSelected) Color.Black else CoachColor.textPrimary

    // RoundedCornerShape(50) means 50 percent of the chip's size, which gives the chip fully
    // rounded pill ends at any width.
    Box(
        modifier = Modifier
            .glScaleClick(onClick = { onClick() })
            .clip(RoundedCornerShape(50))
            .background(backgroundColor)
            .padding(horizontal = 15.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = tag.title,
            color = contentColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600
        )
    }
}

@Preview(showBackground = true)
@Composable
fun TagSelectionDialogPreview() {
    // Tag 2 is created with isSelected true, so the preview opens with that tag already
    // highlighted in the single-select group.
    val groups = listOf(
        TagGroup(
            stringResource(R.string.ai_pref_goal), listOf(
                TagItem("1", stringResource(R.string.ai_pref_tag_fat_loss)),
                TagItem("2", stringResource(R.string.ai_pref_tag_muscle_gain), true),
                TagItem("3", stringResource(R.string.ai_pref_tag_body_shaping)),
            ), isMultiSelect = false
        ),
        TagGroup(
            stringResource(R.string.ai_pref_dietary_habit),
            listOf(
                TagItem("4", stringResource(R.string.ai_pref_tag_one_meal_a_day)),
                TagItem("5", stringResource(R.string.ai_pref_tag_intermittent_fasting)),
                TagItem("6", stringResource(R.string.ai_pref_tag_raw_food))
            ),
            isMultiSelect = true
        )
    )
    // Both callbacks are empty, so in the preview confirm and close have no effect beyond the chip
    // toggling inside the dialog.
    TagSelectionDialog(
        title = stringResource(R.string.ai_pref_preference_settings),
        groups = groups,
        onDismiss = { },
        onConfirm = {})
}
