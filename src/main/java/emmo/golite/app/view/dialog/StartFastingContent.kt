/*
 * Composable content for a constraint layout that shows a start time: a date label centred at the
 * top, a small green dot just left of it, and the formatted time below. Each composition writes
 * the shared tracker and source refs and recreates the scope's references. After composition it
 * snapshots the scope's constraints. The first snapshot goes into both the start and end states;
 * later ones go out on the channel. The same constraint rules exist as standalone blocks in the
 * other files, and SyncConstraintSet repeats the post-composition step.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.base.extensions.toHm
import emmo.golite.base.extensions.toMonthDay2
import kotlinx.coroutines.channels.Channel

class StartFastingContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val startTime: Long
) {

    @Composable
    operator fun invoke() {

        // Writing this state invalidates anything that reads contentTracker, which signals that
        // the content has been recomposed.
        contentTracker.value = Unit
        // Only the first composition claims the source; a value other than Unknown is left as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // The reset clears the previous composition's references, so createRefs below starts from
        // a fresh set.
        scope.reset()

        // The order of destructuring decides which reference is the dot, which is the date and
        // which is the time label.
        val (dot, date, startHour) = scope.createRefs()

        val startDate = startTime.toMonthDay2()

        Text(
            modifier = with(scope) {
                Modifier.constrainAs(date) {
                    top.linkTo(parent.top)
                    absoluteLeft.linkTo(parent.start)
                    absoluteRight.linkTo(parent.end)
                }
            },
            text = startDate,
            color = Color(0xFFACB6BF),
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 13.sp,
        )

        Box(
            modifier = with(scope) {
                // The 5 dp circle sits 2 dp left of the date text and is centred on its height.
                Modifier.size(5.dp).constrainAs(dot) {
                    absoluteRight.linkTo(date.start, 2.dp)
                    top.linkTo(date.top)
                    bottom.linkTo(date.bottom)
                }
            }.background(Color(0xFF97C97C), CircleShape)
        )

        val startTimeHour = startTime.toHm()
        Text(
            modifier = with(scope) {
                Modifier.constrainAs(startHour) {
                    top.linkTo(date.bottom)
                    absoluteLeft.linkTo(parent.start)
                    absoluteRight.linkTo(parent.end)
                }
            },
            text = startTimeHour,
            fontSize = 18.sp,
            fontFamily = fontRoundedHeavy,
            lineHeight = 18.sp
        )

        // Runs after each successful composition, once every constrainAs block has filled the
        // scope's container object.
        SideEffect {
            // The clone keeps this snapshot unaffected by later resets and recompositions of the
            // scope.
            val set = RawConstraintSet(scope.containerObject.clone())
            // trySend does not suspend, and its result is ignored here.
            if (start.value != null && end.value != null) {
                channel.trySend(set)
            } else {
                // If either state is null, both are overwritten with the same snapshot, so start
                // and end begin identical.
                start.value = set
                end.value = start.value
            }
        }
    }

}
