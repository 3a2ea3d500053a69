/*
 * Snapshots the current constraints of a ConstraintLayoutScope as a RawConstraintSet and routes
 * it. The first call seeds both start and end; later calls, once both are set, send the snapshot
 * through the channel.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class SelfTalkCellSync(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {

    override fun invoke() {
        val clone = scope.containerObject.clone()
        val rawConstraintSet = RawConstraintSet(clone)
        // Once both states hold a set, further updates go through the channel.
        when {
            start.value != null && end.value != null -> {
                // trySend never suspends, so this can run from a plain callback outside a
                // coroutine.
                channel.trySend(rawConstraintSet)
            }

            else -> {
                start.value = rawConstraintSet
                end.value = start.value
            }
        }
    }
}
