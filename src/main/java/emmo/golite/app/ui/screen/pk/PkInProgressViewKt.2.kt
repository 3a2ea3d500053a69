package emmo.golite.app.ui.screen.pk

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.PkViewModel
import kotlinx.coroutines.CoroutineScope

private fun onEncourageClick(
        isSent: Boolean,
        status: PkProgressStatus,
        currentLocalUser: User?,
        currentRoundData: PkRoomBothWeightItem?,
        viewModel: PkViewModel,
        room: PkRoom?,
        setSent: (Boolean) -> Unit,
        scope: CoroutineScope,
        starList: SnapshotStateList<StarParticle>,
        getList: () -> List<PkRoomBothWeightItem>,
        setList: (List<PkRoomBothWeightItem>) -> Unit,
        startOffset: Offset,
        targetOffset: Offset
) {
    if (isSent || status == PkProgressStatus.ENDED) return

    val userId = currentLocalUser?.userId ?: return
    if (currentRoundData == null) return

    // The round's weightDate is sent as the time key; if it is missing or not a whole number,
    // nothing happens and the sent flag stays unset.
    val timeKey = currentRoundData.weightDate?.toLongOrNull() ?: return

    // Marked sent before the request, so a second tap returns early at the first check even while
    // the request is pending.
    setSent(true)
    launchStarAnimation(scope, starList, startOffset, targetOffset)

    val roomId = room?.pkRoomId ?: "0"
    viewModel.encourage(
            userId,
            roomId,
            timeKey
    ) {
        // Bump the opponent's encouragement count for the round that was encouraged
        val updatedList =
                getList().map { item ->
                    if (item.weightDate == currentRoundData.weightDate) {
                        // A missing or non-numeric count counts as 0, so "3" becomes "4" and null
                        // becomes "1".
                        val currentEncouragement =
                                item.opponentWeight?.encourageNums?.toIntOrNull() ?: 0
                        val updatedOpponent =
                                item.opponentWeight?.copy(
                                        encourageNums = (currentEncouragement + 1).toString()
                                )
                        item.copy(opponentWeight = updatedOpponent)
                    } else {
                        item
                    }
                }
        setList(updatedList)
    }
}

private fun onDisbandConfirmed(
        dialog: GlobalDialogItem?,
        viewModel: PkViewModel,
        room: PkRoom?
) {
    GlobalDialog.dismiss(dialog)
    viewModel.cancelPkRoom(room?.pkRoomId ?: "", R.string.disband_success)
}
