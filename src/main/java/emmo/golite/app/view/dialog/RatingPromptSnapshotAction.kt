/*
 * Copies the scope's current constraints into a RawConstraintSet. It then either seeds the shared
 * start and end states or queues the set on the channel.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

internal class RatingPromptSnapshotAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val channel: Channel<Any>
): Function0<Unit> {
    override fun invoke() {
        val snapshot = RawConstraintSet(scope.containerObject.clone())
        // If either state is null, both get the same snapshot, so start and end begin equal.
        if (start.value == null || end.value == null) {
            start.value = snapshot
            end.value = start.value
        } else {
            // Later snapshots go through the channel; trySend does not suspend, so it can run
            // inside SideEffect.
            channel.trySend(snapshot)
        }
    }
}
