/*
 * Draws the trainer at a list index as a selectable avatar; taps on locked trainers open the VIP
 * callback instead of selecting them.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class TrainingItemContent (
    val items: List<AITrainer>,
    val isVip: Boolean,
    val selectedTrainer: AITrainer,
    val onSelectVip: () -> Unit,
    val onSelect: (AITrainer) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Locked only for non-VIP users viewing a non-free trainer; VIP users can select any
        // trainer.
        val isLocked = !isVip && !item.isFreeTrainer
        SelectableAvatarItem(
            item,
            item == selectedTrainer,
            isLocked,
            remember(isLocked, onSelectVip, onSelect, item.ordinal) {
                {
                    if (isLocked) onSelectVip() else onSelect(item)
                }
            }
        )
    }
}
