package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.FractionalThreshold
import androidx.wear.compose.material.rememberSwipeableState
import androidx.wear.compose.material.swipeable
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.ui.theme.colorDelete
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.base.extensions.toYmdHm
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Swipeable caffeine record row, with a delete action revealed behind it.
@OptIn(ExperimentalWearMaterialApi::class)
@Composable
fun CaffeineItem(
    caffeineRecord: CaffeineRecord,
    onDelete: () -> Unit) {
    // Initial state 0 maps to the closed anchor.
    val swipeableState = rememberSwipeableState(0)
    val height = 70.dp
    val sizePx = with(LocalDensity.current) { height.toPx() }
    // Anchor 0 is the closed row at offset 0. Anchor 1 is a left swipe by one row height, matching
    // the delete box width. At 70dp and density 2, the row opens at -140px.
    val anchors = mapOf(0f to 0, -sizePx to 1)
    val coroutineScope = rememberCoroutineScope()
    // Once released past 30% of the way between anchors, the row settles on the target anchor. At
    // -140px, a drag of about 42px is enough to open it.
    val thresholds = { _: Int, _: Int -> FractionalThreshold(0.3f) }

    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .swipeable(
                state = swipeableState,
                anchors = anchors,
                orientation = Orientation.Horizontal,
                reverseDirection = false,
                thresholds = thresholds
            )
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .background(if (swipeableState.offset.value == 0f) Color.Transparent else colorDelete)
                    .width(height)
                    .fillMaxHeight()
                    .glClick(onClick = {
                        coroutineScope.launch {
                            // The reset runs in a launched coroutine, so onDelete is called right
                            // away without waiting for the animation.
                            swipeableState.animateTo(0)
                        }
                        onDelete()
                    })
            ) {
                Text(
                    text = stringResource(id = R.string.delete), modifier = Modifier.align(Alignment.Center),
                    color = Color.White
                )
            }
        }
        // This box is declared after the delete row, so it is drawn on top. Its white background
        // hides the delete action until the swipe offset moves it aside.
        Box(
            modifier = Modifier
                .offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
                .fillMaxSize()
                .background(Color.White)
                .glClick(
                    false,
                    onClick = {
                    }
                )
        ) {
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = toYmdHm(caffeineRecord.date),
                    color = colorResource(id = R.color.gl_black_80),
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.height(7.dp))
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = (caffeineRecord.volume.toInt()).toString(),
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 20.sp,
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 20.sp
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = "mg",
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 12.sp,
                        fontFamily = fontRoundedHeavy,
                        lineHeight = 12.sp,
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .padding(bottom = 1.dp)
                    )
                }
            }

            // The source label is omitted when the description is empty.
            if (caffeineRecord.sourceDes.isNotEmpty()) {
                Text(
                    text = caffeineRecord.sourceDes,
                    color = GLColor.coffee,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                )
            }
        }
    }
}
