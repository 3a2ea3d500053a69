/*
 * Builds a ConstraintLayout content showing one line of rating prompt text at 14sp, weight W600,
 * in the gl_black_60 color. It follows the same run order as the weight sheet header. invoke
 * writes contentTracker for the measure policy, moves the composition source from Unknown to
 * Content, resets the scope, then runs body. body creates one ref, centers the text with
 * RatingPromptAnchors and publishes the constraints through RatingPromptSnapshotAction in a
 * SideEffect.
 */
package emmo.golite.app.view.dialog

import android.content.Context

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import emmo.golite.app.R

import kotlinx.coroutines.channels.Channel

/**
 * context only loads the prompt string; start, end and channel pass through to the snapshot
 * action.
 */
internal class RatingPromptConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val context: Context
): Function2<Composer, Int, Unit> {
    // Prompt text; run on the composer handed to invoke
    private val body: @Composable () -> Unit = {
        val composer = currentComposer
        composer.startReplaceGroup(784335173)
        val (textRef) = scope.createRefs()
        Text(
            text = context.getString(R.string.rating_keep_working),
            style = TextStyle(
                color = colorResource(id = R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600
            ),
            modifier = scope.constrainAs(
                Modifier,
                textRef,
                RatingPromptAnchors
            ),
        )
        composer.endReplaceGroup()
        val snapshotAction = remember(scope, channel) {
            // Remembered per scope and channel, so recompositions reuse one action; SideEffect
            // runs it after each committed composition.
            RatingPromptSnapshotAction(
                scope = scope,
                start = start,
                end = end,
                channel = channel
            )
        }
        SideEffect(snapshotAction)
    }

    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Skips only when the low two bits of changed are 2 and the composer allows skipping;
        // otherwise the content is rebuilt.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -74958949,
                    changed,
                    -1,
                    "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
                )
            }
            // The measure policy reads this state, so recomposing the content also triggers
            // remeasurement.
            contentTracker.value = Unit
            if (compositionSource.value === androidx.constraintlayout.compose.CompositionSource.Unknown) {
                compositionSource.value = androidx.constraintlayout.compose.CompositionSource.Content
            }
            // Must precede body, which recreates its ref with createRefs on every run.
            scope.reset()
            @Suppress("UNCHECKED_CAST")
            (body as (Composer, Int) -> Unit).invoke(composer, 0)
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

}
