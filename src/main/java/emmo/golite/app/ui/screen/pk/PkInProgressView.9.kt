/*
 * Helper functions for the PK in-progress screen's composables. Three of them return the current
 * value of a State holder, and the rest call a composable again with the same arguments it
 * received the first time. Each restart helper passes its captured parameters through unchanged,
 * hands the composer on, and rewrites the changed bitmask with updateChangedFlags before the call.
 * Defaults masks are passed through untouched. The helpers share no state and need no particular
 * call order.
 */
package emmo.golite.app.ui.screen.pk

import android.graphics.Typeface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.viewmodel.PkViewModel

/**
 * Returns whatever the state holds at the moment of the call, so a null here means no PK result is
 * present and callers must handle that case.
 */
private fun getPkResult(pkResultState: State<PkResult?>): PkResult? {
    return pkResultState.value
}

/**
 * Reads the float again on every call and caches nothing; it works the same way as the day-status
 * getter below.
 */
private fun getSeeSawAnimatedValue(animatedValueState: State<Float>): Float {
    return animatedValueState.value
}

private fun getDayStatusAnimatedValue(animatedValueState: State<Float>): Float {
    return animatedValueState.value
}

// Recomposition restarts: re-invoke the composable with the captured arguments,
// marking the caller's changed flags as forced.
private fun restartAnimatedScoreText(score: Int, color: Long, typeface: Typeface, backgroundColor: Long, modifier: Modifier, changed: Int, defaults: Int, composer: Composer, scopeChanged: Int) {
    AnimatedScoreText_7nOQQgY(score, color, typeface, backgroundColor, modifier, composer, updateChangedFlags(changed or 1), defaults)
}

/**
 * Arguments must follow DayStatus's own order, with the composer after the last domain argument
 * and the changed word placed before defaults.
 */
private fun restartDayStatus(status: PkProgressStatus, room: PkRoom, first: Long, second: Long, user: User, changed: Int, defaults: Int, composer: Composer, scopeChanged: Int) {
    DayStatus(status, room, first, second, user, composer, updateChangedFlags(changed or 1), defaults)
}

private fun restartFriendFeed(weight: PkRoomWeight, isMine: Boolean, title: String, model: PkViewModel, isSelected: Boolean, onDrag: (Offset, Offset) -> Unit, changed: Int, defaults: Int, composer: Composer, scopeChanged: Int) {
    FriendFeed(weight, isMine, title, model, isSelected, onDrag, composer, updateChangedFlags(changed or 1), defaults)
}

private fun restartPkInProgressView(model: PkViewModel, flag: Boolean, item: PkHistoryItem, changed: Int, defaults: Int, composer: Composer, scopeChanged: Int) {
    PkInProgressView(model, flag, item, composer, updateChangedFlags(changed or 1), defaults)
}

/**
 * PkTalkCell and PkWeightColumn take no defaults mask, so only the changed word is forwarded to
 * them.
 */
private fun restartPkTalkCell(record: PkTalkRecord, onClick: () -> Unit, changed: Int, composer: Composer, scopeChanged: Int) {
    PkTalkCell(record, onClick, composer, updateChangedFlags(changed or 1))
}

private fun restartPkWeightColumn(label: String, value: String, modifier: Modifier, changed: Int, composer: Composer, scopeChanged: Int) {
    PkWeightColumn(label, value, modifier, composer, updateChangedFlags(changed or 1))
}

/**
 * SeeSaw takes two changed words because it has many parameters. Only the first word is ORed with
 * 1, while the second goes through updateChangedFlags as it is.
 */
private fun restartSeeSaw(leftValue: Double, rightValue: Double, leftScore: Int, rightScore: Int, leftWeight: PkRoomWeight, rightWeight: PkRoomWeight, leftUser: User, rightUser: User, left: Boolean, right: Boolean, onLeftClick: () -> Unit, onDrag: (Offset, Offset) -> Unit, changed: Int, changed1: Int, defaults: Int, composer: Composer, scopeChanged: Int) {
    SeeSaw(leftValue, rightValue, leftScore, rightScore, leftWeight, rightWeight, leftUser, rightUser, left, right, onLeftClick, onDrag, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), defaults)
}
