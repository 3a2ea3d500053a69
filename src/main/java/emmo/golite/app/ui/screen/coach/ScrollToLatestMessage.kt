/*
 * Animates a lazy list to the index equal to the message count.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import emmo.golite.app.entity.db.AIChatMessage

private suspend fun scrollToLatestMessage(listState: LazyListState, messages: State<List<AIChatMessage>>) {
    // An empty list causes no scroll; five messages target index 5.
    if (messages.value.isNotEmpty()) { listState.animateScrollToItem(messages.value.size) }
}
