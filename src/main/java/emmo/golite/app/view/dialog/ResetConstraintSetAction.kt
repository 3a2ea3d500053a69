/*
 * Callback that snapshots the scope's container into a RawConstraintSet. While either state is
 * null, the snapshot becomes both start and end. Once both are set, each later snapshot is sent
 * through the channel for its consumer.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

class ResetConstraintSetAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {

    override fun invoke() {
        val rawConstraintSet = RawConstraintSet(scope.containerObject.clone())
        when {
            // trySend does not suspend, and its result is ignored here, so a snapshot the channel
            // cannot accept is dropped.
            start.value != null && end.value != null -> channel.trySend(rawConstraintSet)
            else -> {
                start.value = rawConstraintSet
                // Both states then hold the same instance.
                end.value = start.value
            }
        }
    }

}
