/*
 * Composable content for a ConstraintLayout row: a 38 dp icon, centered vertically and 10 dp from
 * the start, plus a 14 sp weight-600 label centered in the whole container. Each composition
 * rebuilds its references in the shared scope. After composition, a side effect snapshots the
 * scope's container into a RawConstraintSet. The first snapshot fills both start and end, and
 * later snapshots are offered to the channel.
 */
package emmo.golite.app.view.dialog

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import emmo.golite.app.R
import kotlinx.coroutines.channels.Channel

class EditWeightConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    @DrawableRes private val icon: Int,
    private val text: String
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // EditWeightMeasurePolicy reads this same state while measuring, so this write on every
        // composition can trigger a remeasure under the state's equality policy.
        contentTracker.value = Unit
        if (@Suppress("SENSELESS_COMPARISON") compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope first keeps references from earlier compositions out of this pass, so
        // createRefs must follow it.
        scope.reset()
        val refs = scope.createRefs()
        val (iconRef, textRef) = refs
        val modifier = with(scope) {
            Modifier
                .size(38.dp)
                .constrainAs(iconRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)

                    start.linkTo(parent.start, margin = 10.dp)
                }
        }
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = modifier
        )
        // The label is linked on all four sides to the parent, not to the icon, so its position
        // does not depend on the icon.
        Text(
            text = text,
            style = TextStyle(
                color = colorResource(id = R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600
            ),
            modifier = with(scope) {
                Modifier.constrainAs(textRef) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
            }
        )
        // First pass stores the constraint set; later passes hand it to the channel for animation
        val constrainSet: () -> Unit = remember(scope, channel) {
            {
                // This runs after composition, so it captures the constraints that this pass's
                // constrainAs calls registered.
                val raw = RawConstraintSet(scope.containerObject.clone())
                // A null in either state counts as the first pass. Both states get the same
                // snapshot, so start equals end and nothing is sent.
                if (start.value == null || end.value == null) {
                    start.value = raw
                    end.value = start.value
                } else {
                    // trySend does not suspend. If the channel is full or closed, the snapshot is
                    // dropped and the result is ignored.
                    channel.trySend(raw)
                }
            }
        }
        SideEffect(constrainSet)
    }
}
