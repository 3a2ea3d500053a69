/*
 * Builds the content of a constraint layout as a composable function object, with all displayed
 * values derived from endTime. Each call updates the shared tracker and composition source, resets
 * the scope, and takes three references from it. It then places a date label, a small orange dot
 * and a time label. Finally it registers a remembered side effect that carries the scope, the
 * start and end states and the channel.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.base.extensions.toHm
import emmo.golite.base.extensions.toMonthDay2
import kotlinx.coroutines.channels.Channel

class StartFastingDialogConstraintLayout6(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Long>,
    private val end: MutableState<Long>,
    private val endTime: Long
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Assigned on every invocation, so each composition of this content writes the shared
        // tracker state.
        contentTracker.value = Unit
        // Only an Unknown source becomes Content; any value already set is left alone.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting before createRefs makes references start afresh on each recomposition instead
        // of continuing from the previous pass.
        scope.reset()
        // Destructuring through component1, component2 and component3 yields three distinct
        // references for the three children.
        val topOutLeft = scope.createRefs()
        val topOutRight = topOutLeft.component1()
        val left = topOutLeft.component2()
        val topOutLeft0 = topOutLeft.component3()
        Text(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ref = left,
                    constrainBlock = remember {
                        // Remembered without keys, so one constraint object serves every
                        // recomposition.
                        StartFastingDialogTextConstraint
                    }
                )
            },
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 13.sp,
            color = Color(0xFFACB6BF),
            text = endTime.toMonthDay2()
        )
        Box(
            modifier = with(scope) {
                Modifier.size(5.dp).constrainAs(
                    ref = topOutRight,
                    constrainBlock = remember(left) {
                        // Keyed on left, so this constraint object is rebuilt only when that
                        // reference changes.
                        StartFastingDialogBoxConstraint(
                            left
                        )
                    }
                )
            }.background(
                shape = CircleShape,
                color = Color(0xFFFCA943)
            )
        )
        Text(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ref = topOutLeft0,
                    constrainBlock = remember(left) {
                        // Also keyed on left, like the dot's constraint above.
                        StartFastingDialogTimeConstraint(left)
                    }
                )
            },
            fontSize = 18.sp,
            lineHeight = 18.sp,
            fontFamily = fontRoundedHeavy,
            text = endTime.toHm()
        )
        // The effect object is recreated only when scope or channel changes; start and end are
        // those captured at its creation.
        SideEffect(
            effect = remember(
                scope,
                channel
            ) {
                StartFastingDialogConstraintLayout6Effect(
                    scope,
                    start,
                    end,
                    channel
                )
            }
        )
    }
}
