/*
 * Declares the children of a sticker card inside a ConstraintLayoutScope: five images and two
 * labels placed around a centered main image. After each composition it takes a snapshot of the
 * scope's constraints. The first snapshot fills both the start and end states, and later ones are
 * offered to the channel while both states are set. The scope is reset before any refs are
 * created, so each composition rebuilds the constraints from nothing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.RawConstraintSet
import emmo.golite.app.R
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLResImage
import kotlinx.coroutines.channels.Channel

@Composable
internal fun Sticker(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<ConstraintSet>,
    start: MutableState<ConstraintSet?>,
    end: MutableState<ConstraintSet?>,
) {

    // Written on every composition; StickerConstraintMeasurePolicy reads this same state during
    // measure, tying measurement to content changes.
    contentTracker.value = Unit

    // Only an unset source is replaced, so a source recorded earlier is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }

    scope.reset()

    with(scope) {

        // Refs may be used before their own constrainAs, as ref2 does with ref3, since all links
        // are solved together at measure time.
        val (ref1, ref2, ref3, ref4, ref5, ref6, ref7) = createRefs()

        GLResImage(
            R.mipmap.ic_sticker_placeholder_1,
            Modifier
                .size(60.dp)
                .constrainAs(ref1) {
                    // Top-left corner; the offset after constrainAs shifts only where the image is
                    // placed, so ref2 still links to the unshifted bottom.
                    absoluteLeft.linkTo(parent.absoluteLeft)
                    top.linkTo(parent.top)
                }
                .offset(x = 15.dp, y = (-10).dp),
        )

        GLResImage(
            R.mipmap.ic_sticker_placeholder_2,
            Modifier
                .size(75.dp)
                .constrainAs(ref2) {
                    top.linkTo(ref1.bottom)
                    // With ref3 centered, ref2 ends at its left edge: in a 300dp-wide parent ref3
                    // starts at 115dp, so ref2 spans 40dp to 115dp.
                    absoluteRight.linkTo(ref3.absoluteLeft)
                }
                .offset(y = 15.dp),
        )

        GLResImage(
            R.mipmap.ic_sticker_main,
            Modifier
                .size(70.dp)
                .constrainAs(ref3) {
                    // Linking both horizontal edges to the parent centers the main image at the
                    // top.
                    top.linkTo(parent.top)
                    absoluteLeft.linkTo(parent.absoluteLeft)
                    absoluteRight.linkTo(parent.absoluteRight)
                },
        )

        GLResImage(
            R.mipmap.ic_sticker_placeholder_3,
            Modifier
                .size(70.dp)
                .constrainAs(ref4) {
                    absoluteRight.linkTo(ref5.absoluteLeft)
                    bottom.linkTo(ref5.top)
                }
                .offset(y = 10.dp),
        )

        GLResImage(
            R.mipmap.ic_sticker_placeholder_4,
            Modifier
                .size(60.dp)
                .constrainAs(ref5) {
                    absoluteRight.linkTo(parent.absoluteRight)
                    bottom.linkTo(parent.bottom)
                }
                .offset(x = (-15).dp, y = (-10).dp),
        )

        Text(
            text = "Hey!",
            modifier = Modifier
                .constrainAs(ref6) {
                    bottom.linkTo(ref7.top)
                    absoluteLeft.linkTo(parent.absoluteLeft)
                    absoluteRight.linkTo(parent.absoluteRight)
                },
            color = Color(0xFFA3AEB7),
            fontSize = 25.sp,
            fontFamily = fontRoundedHeavy,
        )

        Text(
            text = stringResource(R.string.sticker_body_state),
            modifier = Modifier
                .constrainAs(ref7) {
                    bottom.linkTo(parent.bottom, 18.dp)
                    absoluteLeft.linkTo(parent.absoluteLeft)
                    absoluteRight.linkTo(parent.absoluteRight)
                },
            color = Color(0xFFA3AEB7),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
        )
    }

    // The first set becomes both start and end; later sets are sent through the channel.
    val constraintSetCallback: () -> Unit = {
        val clone = scope.containerObject.clone()
        val currentRawSet = RawConstraintSet(clone)
        val isContentLoaded = start.value == null || end.value == null

        if (isContentLoaded) {
            start.value = currentRawSet
            end.value = start.value
        } else {
            // trySend never suspends; if the channel can't take the set, the failed result is
            // ignored and that set is not delivered.
            channel.trySend(currentRawSet)
        }
    }

    // SideEffect runs after each successful composition, so the snapshot holds the constraints
    // declared above.
    SideEffect(effect = constraintSetCallback)
}
