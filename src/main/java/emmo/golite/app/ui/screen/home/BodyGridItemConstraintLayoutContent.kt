/*
 * Supplies the composable body of a constraint-layout grid cell that shows a body-outline image, a
 * front or side label, an optional rounded photo and a round add or edit button. Each run first
 * records itself in the shared contentTracker and compositionSource. It then resets the scope and
 * recreates four references before placing the children. Body type, daily record, photo path and
 * selected day are all read from State, so a change to any of them recomposes the cell. Tapping
 * the button can seed an empty record for the selected day, and it always asks the view model to
 * show the photo choice dialog.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.lifecycle.viewModelScope
import emmo.golite.app.R
import emmo.golite.app.constant.BodyType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.view.GLImage
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.base.extensions.toYmd
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Implements the composable function type, so an instance can be passed wherever constraint-layout
 * content is expected; every state it reads or writes is handed in through the constructor.
 */
internal class BodyGridItemConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val recordViewModel: RecordViewModel,
    private val dailyRecord: State<DailyRecord?>,
    private val updateBodyType: State<BodyType>,
    private val currentSelectDay: State<Long>,
    private val photoPath: State<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writing the tracker on every run invalidates any reader of contentTracker each time this
        // content recomposes, even when no constraint changed.
        contentTracker.value = Unit
        // Only an Unknown source is promoted to Content, so a source that is already recorded is
        // kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope before createRefs lets each composition hand out references from a
        // fresh start, so the four destructured refs stay tied to the same children in the same
        // order.
        scope.reset()
        val (image, circleImage, textId, imageId) = scope.createRefs()
        with(scope) {
            Image(
                painter = painterResource(
                    id = if (updateBodyType.value == BodyType.FRONT) {
                        R.mipmap.ic_body_1
                    } else {
                        R.mipmap.ic_body_2
                    }
                ),
                modifier = Modifier
                    .constrainAs(image, BodyGridItemImageConstraint)
                    .width(94.dp)
                    .height(81.dp),
                contentDescription = null,
            )

            // The text constraint is remembered against the image reference, so it is rebuilt only
            // when that reference changes and not on every recomposition.
            Text(
                text = stringResource(id = if (updateBodyType.value == BodyType.FRONT) R.string.front else R.string.side),
                style = TextStyle(
                    color = colorResource(id = R.color.gl_black),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                ),
                modifier = Modifier.constrainAs(textId, remember(image) { BodyGridItemTextConstraint(image) }),
            )

            // The photo is drawn only when a record exists and the path is non-empty. With a path
            // but no record, the button below still turns orange while no photo is shown.
            if (dailyRecord.value != null && photoPath.value.isNotEmpty()) {
                // Padding comes before fillMaxSize and clip, so the photo is inset 7 dp on each
                // side and its corners are rounded inside that inset.
                GLImage(
                    photoPath.value,
                    modifier = Modifier
                        .padding(7.dp)
                        .fillMaxSize()
                        .clip(
                            RoundedCornerShape(
                                18.dp
                            )
                        )
                        .constrainAs(imageId, BodyGridItemPhotoConstraint)
                )
            }

            // Grey with an add icon means there is no photo path yet, and orange with an edit icon
            // means a path exists.
            Box(
                modifier = Modifier
                    .constrainAs(circleImage, BodyGridItemCircleConstraint)
                    .width(37.dp)
                    .height(32.dp)
                    .background(
                        if (photoPath.value.isEmpty()) {
                            Color(0xFFDDDDDD)
                        } else {
                            colorResource(id = R.color.gl_orange)
                        }, RoundedCornerShape(50.dp)
                    )
                    .glScaleClick {
                        // The coroutine only stores a placeholder record whose createDay is the
                        // selected day when no record exists; an existing record is left
                        // untouched.
                        recordViewModel.viewModelScope.launch {
                            if (dailyRecord.value == null) {
                                recordViewModel.setCurrentDailyRecord(DailyRecord().apply {
                                    createDay = currentSelectDay.value.toYmd()
                                })
                            }
                        }
                        // This runs straight after launch without waiting for it, so the dialog
                        // flag can be set before the placeholder record is stored.
                        recordViewModel.setShowSelectPhoneDialog(true)
                    }, contentAlignment = Alignment.TopStart
            ) {
                Image(
                    modifier = Modifier.size(24.dp).align(Alignment.Center),
                    painter = painterResource(
                        id = if (photoPath.value.isEmpty()) {
                            R.mipmap.ic_inner_add
                        } else {
                            R.mipmap.ic_edit
                        }
                    ),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(color = Color(0xFFFFFFFF))
                )
            }
        }

        SideEffect {
            if (start.value != this.start.value || end.value != this.end.value) {
                this.start.value = start.value
                this.end.value = end.value
                channel.trySend(Unit)
            }
        }
    }
}
