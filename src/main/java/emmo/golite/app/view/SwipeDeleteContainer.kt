/*
 * Wraps arbitrary content in a row that can be swiped left to uncover a fixed-width delete panel
 * behind it. The swipe offset drives both the content's horizontal shift and whether the panel is
 * coloured and clickable. The container's measured size sets the panel's height, so the panel
 * matches the content's height. Tapping the revealed panel animates the row closed and calls
 * onDelete.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.FractionalThreshold
import androidx.wear.compose.material.rememberSwipeableState
import androidx.wear.compose.material.swipeable
import emmo.golite.app.R
import emmo.golite.app.expand.glClick
import emmo.golite.app.ui.theme.colorDelete
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * When key changes, the remembered size is recreated, so the panel height restarts from zero until
 * the next layout pass measures it.
 */
@OptIn(ExperimentalWearMaterialApi::class)
@Composable
fun SwipeDeleteContainer(
    key: Any? = null,
    content: @Composable () -> Unit,
    onDelete: () -> Unit
) {
    val swipeableState = rememberSwipeableState(0)
    val deletionWidth = 70.dp
    val density = LocalDensity.current
    // Swipeable anchors and offsets are in pixels, so the dp width is converted; at density 2,
    // 70.dp becomes 140px and the open anchor is -140f.
    val deletionWidthPx = with(density) { deletionWidth.toPx() }

    // State 0 is closed; state 1 shifts the content left to reveal the delete action
    val anchors = mapOf(
        0f to 0,
        -deletionWidthPx to 1,
    )

    val scope = rememberCoroutineScope()
    // Starts at IntSize.Zero, so on first composition the delete row has zero height until
    // onGloballyPositioned reports a size.
    val size = remember(key) { mutableStateOf(IntSize.Zero) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .swipeable(
                state = swipeableState,
                anchors = anchors,
                orientation = Orientation.Horizontal,
                thresholds = { _, _ -> FractionalThreshold(0.3f) }
            )
            .onGloballyPositioned {
                size.value = it.size
            }
    ) {

        // Aligned to the end so the panel sits under the right edge, which is the part a leftward
        // swipe uncovers.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .height(with(density) { size.value.height.toDp() }),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // An offset of exactly 0 means fully closed; any partial drag already shows the delete
            // colour and enables the click.
            Box(
                modifier = Modifier
                    .background(if (swipeableState.offset.value == 0f) Color.Transparent else colorDelete)
                    .width(deletionWidth)
                    .fillMaxHeight()
                    .then(
                        if (swipeableState.offset.value == 0f) Modifier
                        else Modifier.glClick {
                            // Checked again at tap time because the row may have snapped back
                            // closed after the modifier was built.
                            if (swipeableState.offset.value == 0f) return@glClick
                            // The closing animation runs in its own coroutine, so onDelete is
                            // called at once rather than after the row closes.
                            scope.launch { swipeableState.animateTo(0) }
                            onDelete()
                        }
                    )
            ) {
                Text(
                    stringResource(R.string.delete),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White
                )
            }
        }


        Box(
            modifier = Modifier
                .offset {
                    // Read inside the offset lambda, so swipe changes move the content at layout
                    // time; -140.4f rounds to -140px.
                    IntOffset(
                        swipeableState.offset.value.roundToInt(),
                        0
                    )
                }
                .fillMaxSize()
                .background(Color.White)
        ) {
            content()
        }
    }
}
