/*
 * Each call snapshots the layout's current constraints into a new RawConstraintSet. The first
 * snapshot seeds the start and end states, and later snapshots go to whoever reads the channel.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

// 首次记录起止约束集，之后通过通道发送新的约束集
private class UserInfoConstraintUpdate(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        val newSet = RawConstraintSet(scope.containerObject.clone())
        // If either state is still null, both receive the same set, so start and end are equal at
        // first.
        if (start.value == null || end.value == null) {
            start.value = newSet
            end.value = start.value
        } else {
            // trySend does not suspend; if the channel cannot accept the set, it is dropped and
            // the result is ignored.
            channel.trySend(newSet)
        }
    }
}
