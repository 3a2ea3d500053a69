/*
 * Helpers for a PK friend-feed screen that read and write Compose MutableState values and respond
 * to two user actions. The clock-in helper asks PkViewModel to push a clock-in for the signed-in
 * user and marks the view as in view from the callback. The tap handler first requires that the
 * image and target offsets are both non-zero. It then bumps the click counter, launches the
 * fly-to-target animation on the given scope and sends an encouragement for the friend's weight
 * entry. The animation and the encouragement request run independently.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.viewmodel.PkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each getter and setter pair below wraps one MutableState, so any composable reading that state
 * recomposes when the setter writes.
 */
private fun friendFeedLambda2(
    isInView: MutableState<Boolean>
): Boolean {
    return isInView.value
}

private fun friendFeedLambda3(
    isInView: MutableState<Boolean>,
    newValue: Boolean
) {
    isInView.value = newValue
}

private fun friendFeedLambda5(
    clicksCount: MutableState<Int>
): Int {
    return clicksCount.value
}

private fun friendFeedLambda6(
    clicksCount: MutableState<Int>,
    newValue: Int
) {
    clicksCount.value = newValue
}

internal fun friendFeedLambda8(
    imgOffset: MutableState<Offset>
): Offset {
    return imgOffset.value
}

private fun friendFeedLambda9(
    imgOffset: MutableState<Offset>,
    newValue: Offset
) {
    imgOffset.value = newValue
}

internal fun friendFeedLambda11(
    targetOffset: MutableState<Offset>
): Offset {
    return targetOffset.value
}

private fun friendFeedLambda12(
    targetOffset: MutableState<Offset>,
    newValue: Offset
) {
    targetOffset.value = newValue
}

private fun friendFeedLambda15(
    animating: MutableState<Boolean>
): Boolean {
    return animating.value
}

internal fun friendFeedLambda16(
    animating: MutableState<Boolean>,
    newValue: Boolean
) {
    animating.value = newValue
}

private fun friendFeedLambda18(
    hitRecently: MutableState<Boolean>
): Boolean {
    return hitRecently.value
}

internal fun friendFeedLambda19(
    hitRecently: MutableState<Boolean>,
    newValue: Boolean
) {
    hitRecently.value = newValue
}

private fun friendFeedLambda20_0_1_0_2_0(
    model: PkViewModel,
    pkId: String,
    isInView: MutableState<Boolean>
) {
    val uid = F.user.userId
    // isInView becomes true only when PkViewModel runs this callback, so it never flips if the
    // clock-in is never confirmed.
    model.pushClockIn("$uid", pkId) {
        friendFeedLambda3(isInView = isInView, newValue = true)
    }
}

private fun friendFeedLambda20_0_3_0(
    scope: CoroutineScope,
    model: PkViewModel,
    weight: PkRoomWeight,
    pkId: String,
    imgOffset: MutableState<Offset>,
    targetOffset: MutableState<Offset>,
    clicksCount: MutableState<Int>,
    pkFriendFeedLambda20_0_2Animated: Animatable<Float, AnimationVector1D>,
    emitSparkle: suspend (Int) -> Unit,
    onAnimatingChange: MutableState<Boolean>,
    onHitRecentlyChange: MutableState<Boolean>
) {
    val imgPosition = friendFeedLambda8(imgOffset = imgOffset)
    // An offset still at Offset.Zero is treated as not yet positioned, so the tap is dropped
    // without counting a click, animating or sending an encouragement.
    if (imgPosition == Offset.Zero) return
    val targetPosition = friendFeedLambda11(targetOffset = targetOffset)
    if (targetPosition == Offset.Zero) return

    // The counter is read and then written, so a count of 2 becomes 3 before the animation starts.
    friendFeedLambda6(clicksCount = clicksCount, newValue = friendFeedLambda5(clicksCount = clicksCount) + 1)

    // Start animation
    scope.launch {
        // The value returned by friendFeedCoroutine is invoked inside the launched coroutine, so
        // this handler returns without waiting for the animation and the encouragement below is
        // sent at once.
        friendFeedCoroutine(
            pkFriendFeedLambda20_0_2Animated = pkFriendFeedLambda20_0_2Animated,
            emitSparkle = emitSparkle,
            onAnimatingChange = onAnimatingChange,
            imgOffset = imgOffset,
            targetOffset = targetOffset,
            onHitRecentlyChange = onHitRecentlyChange
        )()
    }

    // Send encouragement
    val userId = weight.userId ?: ""
    // A missing or non-numeric weightDate such as "abc" becomes 0L, and a null userId becomes an
    // empty string.
    val weightDate = weight.weightDate?.toLongOrNull() ?: 0L
    // The completion callback is empty, so this handler ignores whatever the encouragement request
    // returns.
    model.encourage(userId, pkId, weightDate) {}
}
