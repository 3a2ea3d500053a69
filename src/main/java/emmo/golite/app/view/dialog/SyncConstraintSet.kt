/*
 * Callback form of the post-composition step in StartFastingContent. It clones the scope's current
 * constraints, then sends the copy on the channel if start and end are both set. Otherwise it
 * seeds both states with that one snapshot.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class SyncConstraintSet(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val set = RawConstraintSet(scope.containerObject.clone())
        if (start.value != null && end.value != null) {
            // trySend never suspends; if the channel cannot take the set, this snapshot is not
            // delivered.
            channel.trySend(set)
        } else {
            start.value = set
            end.value = start.value
        }
    }
}
