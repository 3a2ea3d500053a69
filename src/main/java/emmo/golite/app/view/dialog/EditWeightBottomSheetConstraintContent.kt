/*
 * Builds the header of the weight-editing sheet as ConstraintLayout content: a close button on the
 * left, a tappable centered date with a down arrow after it, and a day/night toggle on the right.
 * The composer calls invoke, which writes contentTracker (read by the measure policy), moves the
 * composition source from Unknown to Content, resets the scope, then runs body. body creates the
 * refs, constrains the four elements to the parent and, as a SideEffect, passes the scope to
 * RatingPromptSnapshotAction to publish the resulting constraints.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.WeightRecordTime
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.GLScaleImageButton

import kotlinx.coroutines.channels.Channel

/**
 * start, end and channel are never read here, only passed to the snapshot action. recordTimeType
 * is also written by the toggle, so its owner sees the change.
 */
internal class EditWeightBottomSheetConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val onClose: () -> Unit,
    private val onShowDate: () -> Unit,
    private val recordDate: MutableState<Long>,
    private val recordTimeType: MutableState<WeightRecordTime>
): Function2<Composer, Int, Unit> {
    // Header row of the sheet; run on the composer handed to invoke
    private val body: @Composable () -> Unit = {
        val composer = currentComposer
        composer.startReplaceGroup(-711683767)
        val (closeRef, dateRef, unitRef, timeRef) = scope.createRefs()
        GLScaleImageButton(
            R.mipmap.ic_bar_close,
            with(scope) {
                // Pinned to the parent's top-start; every element in this row uses the same 16dp
                // top offset.
                Modifier.size(GLDimens.circleIconSize).constrainAs(closeRef) {
                start.linkTo(parent.start, 0.dp)
                top.linkTo(parent.top, 16.dp)
            } },
            { onClose() }
        )

        Text(
            text = GLDateUtils.formatTimestamp(recordDate.value),
            style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.W600),
            modifier = with(scope) {
                // Linking both start and end to the parent centers the date horizontally; a tap
                // calls onShowDate, as the arrow does.
                Modifier.constrainAs(dateRef) {
                start.linkTo(parent.start, 0.dp)
                end.linkTo(parent.end, margin = 0.dp)
                top.linkTo(parent.top, 16.dp)
            } }.glScaleClick { onShowDate() },
        )
        Image(
            painter = painterResource(id = R.mipmap.ic_down),
            contentDescription = null,
            modifier = with(scope) {
                // Anchored to the date's end edge, so it shifts with the width of the formatted
                // date.
                Modifier.constrainAs(unitRef) {
                start.linkTo(dateRef.end, margin = 0.dp)
                top.linkTo(parent.top, 16.dp)
            } }.glClick(false) { onShowDate() },
        )

        GLScaleImageButton(
            if (recordTimeType.value == WeightRecordTime.NIGHT) {
                R.mipmap.ic_bar_night
            } else {
                R.mipmap.ic_bar_day
            },
            with(scope) {
                Modifier.size(GLDimens.circleIconSize).constrainAs(timeRef) {
                end.linkTo(parent.end, 0.dp)
                top.linkTo(parent.top, 16.dp)
            } },
            {
                // NIGHT becomes DAY and anything else becomes NIGHT; the write recomposes the icon
                // above.
                recordTimeType.value = if (recordTimeType.value == WeightRecordTime.NIGHT) {
                    WeightRecordTime.DAY
                } else {
                    WeightRecordTime.NIGHT
                }
            }
        )
        composer.endReplaceGroup()
        val snapshotAction = remember(scope, channel) {
            // Keyed on scope and channel, so recompositions keep one action object; SideEffect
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
        // Skips only when the low two bits of changed are 2 and the composer can skip; changed 0
        // always runs the body.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -74958949,
                    changed,
                    -1,
                    "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
                )
            }
            // The measure policy reads this state, so each write ties recomposing the content to a
            // new measure pass.
            contentTracker.value = Unit
            if (compositionSource.value === androidx.constraintlayout.compose.CompositionSource.Unknown) {
                compositionSource.value = androidx.constraintlayout.compose.CompositionSource.Content
            }
            // Clears refs and constraints from the previous run before body calls createRefs
            // again.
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
