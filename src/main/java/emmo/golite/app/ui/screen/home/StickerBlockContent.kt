/*
 * Lays out a fixed sticker decoration of five images and two texts, each placed by constraints
 * relative to the parent or to one another. Each composition first writes contentTracker, then
 * reads the scope's helper hash. It resets the scope and creates seven fresh references before
 * declaring any constraints. After all children are declared, the hash is compared again. If it
 * differs, onHelpersChanged is queued as a SideEffect, so it runs only once the composition is
 * applied.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import emmo.golite.app.R
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLResImage

/**
 * Implements a composable function type, so an instance can be passed where ConstraintLayout
 * content is expected; scope is the receiver for every reference and constraint below.
 */
class StickerBlockContent(
    val contentTracker: MutableState<Unit>,
    val scope: ConstraintLayoutScope,
    val onHelpersChanged: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        with(scope) {
            // 通知测量器内容已重新组合
            contentTracker.value = Unit
            // Read before reset so it can be compared with the scope's value after this pass;
            // scope and this@with refer to the same object.
            val helpersHashCode = scope.helpersHashCode
            // Clears the scope's state from the previous composition before new references are
            // created.
            reset()
            // All seven refs exist before any constrainAs runs, which is why stickerGreen can link
            // to centerStickerMain and fatStickerMain can link to head even though those are
            // declared later.
            val (stickerRed, stickerGreen, centerStickerMain, fatStickerMain, head, mainStickText, bodyStateText) =
                createRefs()
            GLResImage(
                drawableId = R.mipmap.ic_sticker_placeholder_1,
                modifier = Modifier
                    .size(60.dp)
                    .constrainAs(stickerRed) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                    }
                    .offset(15.dp, (-10).dp)
            )
            GLResImage(
                drawableId = R.mipmap.ic_sticker_placeholder_2,
                modifier = Modifier
                    .size(75.dp)
                    .constrainAs(stickerGreen) {
                        start.linkTo(stickerRed.start)
                        // Sits below the centre sticker, aligned with the red sticker's unshifted
                        // start, and the offset then moves it 15dp further down.
                        top.linkTo(centerStickerMain.bottom)
                    }
                    .offset(y = 15.dp)
            )
            GLResImage(
                drawableId = R.mipmap.ic_sticker_main,
                modifier = Modifier
                    .size(70.dp)
                    .constrainAs(centerStickerMain) {
                        // The start and end links centre it horizontally; with no vertical link it
                        // stays at the parent's top.
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
            )
            GLResImage(
                drawableId = R.mipmap.ic_sticker_placeholder_3,
                modifier = Modifier
                    .size(70.dp)
                    .constrainAs(fatStickerMain) {
                        // Top meets head's bottom and end meets head's start, placing it
                        // diagonally below-left of head before its 10dp downward shift.
                        top.linkTo(head.bottom)
                        end.linkTo(head.start)
                    }
                    .offset(y = 10.dp)
            )
            GLResImage(
                drawableId = R.mipmap.ic_sticker_placeholder_4,
                modifier = Modifier
                    .size(60.dp)
                    .constrainAs(head) {
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                    }
                    .offset((-15).dp, (-10).dp)
            )
            Text(
                text = "Hey!",
                fontSize = 25.sp,
                color = Color(0xFFA3AEB7),
                fontFamily = fontRoundedHeavy,
                modifier = Modifier.constrainAs(mainStickText) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    // Linked on both sides in each direction, so the text is centred horizontally
                    // and centred vertically between the parent's top and the top of
                    // bodyStateText.
                    bottom.linkTo(bodyStateText.top)
                }
            )
            Text(
                text = stringResource(R.string.sticker_body_state),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                color = Color(0xFFA3AEB7),
                modifier = Modifier.constrainAs(bodyStateText) {
                    start.linkTo(parent.start)
                    // Anchors the body text at the bottom-start corner; this position sets the
                    // lower bound of the space in which "Hey!" is centred.
                    bottom.linkTo(parent.bottom)
                }
            )
            // If the hash is unchanged, nothing is scheduled; otherwise SideEffect defers
            // onHelpersChanged until this composition has been applied.
            if (this@with.helpersHashCode != helpersHashCode) {
                SideEffect(onHelpersChanged)
            }
        }
    }
}
