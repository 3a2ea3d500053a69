package emmo.golite.app.ui.screen.pk

import android.util.Log
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.viewmodel.PkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// --- helpers used by PkInProgressView ---

private fun getRoomLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setRoomLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getWeightList(state: MutableState<List<PkRoomBothWeightItem>>): List<PkRoomBothWeightItem> = state.value

/**
 * symbol 语义:
 *   - symbol = "1" → -weight
 *   - symbol = "2" → +weight
 *   - 其他/null    → 0
 */
private fun calculateSubWeight(weight: PkRoomWeight?): Double {
    val wStr = weight?.subWeight ?: "0"
    // A missing or non-numeric subWeight counts as 0.0, e.g. "1.5" with symbol "1" gives -1.5,
    // with "2" gives 1.5.
    val w = wStr.toDoubleOrNull() ?: 0.0
    val symbol = weight?.symbol
    return when (symbol) {
        "1" -> -w // 减重
        "2" -> w  // 增重
        else -> 0.0 // 其他无加减
    }
}


private fun launchStarAnimation(
    scope: CoroutineScope,
    stars: SnapshotStateList<StarParticle>,
    source: Offset,
    target: Offset
) {
    Log.d("PkInProgressView", "launchStarAnimation: sourcePos=$source, targetPos=$target")

    // 到达坐标无效 (Offset.Zero) 时不播放动画
    if (target == Offset.Zero) {
        Log.w("PkInProgressView", "targetPos is Zero, animation aborted")
        return
    }

    val colors = listOf(
        Color(0xFFFFD700), Color(0xFFFF69B4), Color(0xFF00BFFF),
        Color(0xFF32CD32), Color(0xFFFFA500)
    )
    scope.launch {
        // Eight particles start at the same source, each with a random color from the five above.
        repeat(8) { i ->
            val particle = StarParticle(source, target, colors.random())
            stars += particle
            // Each particle animates in its own child coroutine, so the loop adds all eight
            // without waiting and they fly together.
            launch { particle.animateStarParticle(i, stars) }
        }
    }
}

private fun getOffset(state: MutableState<Offset>): Offset = state.value

private fun setOffset(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

/**
 * 加载房间的最新消息和双方权重，并维护加载状态。
 */
private fun onRoomLoad(
    pkRoom: PkRoom?,
    columnScope: ColumnScope,
    isRoomLoadingState: MutableState<Boolean>,
    pkViewModel: PkViewModel,
    pkRoomWeightList: MutableState<List<PkRoomBothWeightItem>>
) {

    setRoomLoading(isRoomLoadingState, true)

    PKLocalStore.updateFromServer()

    pkRoom?.pkRoomId?.let { id ->
        pkViewModel.loadLatestTalk(id)
    }

    // With no room id nothing is requested, so loading is cleared right away; otherwise only the
    // weight callback clears it, and it stays true if that callback never runs.
    pkRoom?.pkRoomId?.let { id ->
        // 权重数据在回调中写入
        pkViewModel.listPkRoomBothWeight(id) { successData ->
            val rawList = successData.pkRoomBothWeightList
            setWeightList(pkRoomWeightList, rawList)
            setRoomLoading(isRoomLoadingState, false)
        }

    } ?: setRoomLoading(isRoomLoadingState, false)
}
