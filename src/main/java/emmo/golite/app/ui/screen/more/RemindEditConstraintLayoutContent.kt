/*
 * Content lambda for a ConstraintLayout holding an optional delete button and a required save
 * button for a reminder. Each pass marks the content tracker, resets the scope, creates two refs
 * and constrains both images to them. After composition, a remembered side effect snapshots the
 * scope's container into a RawConstraintSet. The first snapshot seeds both start and end, and
 * later ones go to the channel. Delete and save both end by popping the back stack, but save first
 * checks the record and raises a shake flag when a check fails.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.db.ReminderRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.utils.alarm.GLReminderManager
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.RemindEditViewModel
import kotlinx.coroutines.channels.Channel

/**
 * Content of the reminder edit ConstraintLayout with the delete and save buttons.
 */
private class RemindEditConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<androidx.constraintlayout.compose.RawConstraintSet?>,
    private val end: MutableState<androidx.constraintlayout.compose.RawConstraintSet?>,
    private val id: Long,
    private val remindRecord: State<ReminderRecord>,
    private val navController: NavHostController,
    private val editViewModel: RemindEditViewModel,
    private val isNameShake: MutableState<Boolean>,
    private val isTimeShake: MutableState<Boolean>,
    private val isWeekdaysShake: MutableState<Boolean>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        var i = changed
        sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
        // Low bits of 0b10 mean nothing changed, so when the composer is also skipping, the whole
        // group is skipped and none of the state writes below run.
        if ((i and 0b0011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing started here is closed by the matching traceEventEnd at the end.
        if (isTraceInProgress())
            traceEventStart(-74958949, i, -0b0001, "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)")
        // The measure policy reads this state, which ties measurement to this recomposition.
        contentTracker.value = Unit // indicate that we have been recomposed
        // Content is set only while the source is still Unknown, so an earlier source is kept.
        if (compositionSource.value == CompositionSource.Unknown)
            compositionSource.value = CompositionSource.Content
        // Resetting before createRefs makes this pass build its refs afresh.
        scope.reset()
        composer.startReplaceGroup(-100446368)
        var (deleteBtnRef, saveBtnRef) = scope.createRefs()
        // Only a positive id shows the delete button. For id 0, the else branch opens an empty
        // replace group, so both branches keep a group at this position.
        if (id > 0L) {
            composer.startReplaceGroup(-100421910)
            GLResImage(
                R.mipmap.ic_delete,
                modifier = scope.constrainAs(Modifier
                    .size(30.dp), deleteBtnRef) {
                    start.linkTo(parent.start, 20.dp)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }.glScaleClick {
                    // The guard checks the record's own id, not the id parameter. When the
                    // record's id is 0, the click only navigates back.
                    if (remindRecord.value.id != 0L) {
                        ReminderRecord.delete(remindRecord.value)
                        GLReminderManager.cancelReminder(F.app, remindRecord.value)
                    }
                    navController.popBackStack()
                }
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-113885117)
            composer.endReplaceGroup()
        }
        GLResImage(
            R.mipmap.ic_add,
            modifier = scope.constrainAs(Modifier
                .size(56.dp), saveBtnRef) {
                // Only horizontal links are set, which centres the button between the parent's
                // edges.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }.glScaleClick {
                // Checks run in order: title, then time, then weekdays. Only the first failure
                // sets its flag, so an empty title with time 0 sets only isNameShake. Save and
                // navigation happen only when all three pass.
                when {
                    remindRecord.value.title.isEmpty() -> {
                        isNameShake.value = true
                    }
                    remindRecord.value.time == 0L -> {
                        isTimeShake.value = true
                    }
                    remindRecord.value.weekdays.isEmpty() -> {
                        isWeekdaysShake.value = true
                    }
                    else -> {
                        editViewModel.save()
                        navController.popBackStack()
                    }
                }
            }
        )
        composer.endReplaceGroup()
        // Keyed on scope and channel, so the same lambda is reused until either changes.
        val sideEffect = remember(scope, channel) {
            {
                val set = RawConstraintSet(scope.containerObject.clone())
                // While either state is null, both receive the same set. After that, each snapshot
                // is offered through trySend, which does not suspend.
                if (start.value == null || end.value == null) {
                    start.value = set
                    end.value = start.value
                } else {
                    channel.trySend(set)
                }
                Unit
            }
        }
        // SideEffect runs after a successful composition, so the snapshot reflects the constraints
        // declared above.
        SideEffect(sideEffect)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
