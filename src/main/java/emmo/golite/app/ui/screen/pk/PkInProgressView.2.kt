package emmo.golite.app.ui.screen.pk

import android.util.Log
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.fontRoundedHeavyTypeface
import emmo.golite.app.view.StrokeText
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Scrollable body of a PK room: the day pager, date and status, score, see-saw, day status, friend
 * feeds (in progress only), talk entry and disband button. Drag, share and disband actions are
 * disabled once the room is dead; drag and share are also disabled once the PK has ended.
 */
@Composable
private fun BoxScope.pkInProgressContent(
    isRoomDead: Boolean,
    pkRoom: PkRoom?,
    pkCreateTime: String,
    pkDuringTime: String,
    pemWeightItemsState: MutableState<List<PkRoomBothWeightItem>>,
    currentFriendTotalWeight: Double,
    currentUserTotalWeight: Double,
    currentFriendScore: Ref.IntRef,
    currentUserScore: Ref.IntRef,
    currentFriendWeightRoom: PkRoomWeight?,
    currentUserWeightRoom: PkRoomWeight?,
    currentFriendInfoForSeeSaw: User?,
    currentUserInfoForSeeSaw: User?,
    pkProgressStatus: PkProgressStatus,
    pemWeightItem: PkRoomBothWeightItem?,
    scope: CoroutineScope,
    selectedDate: Long,
    pkStartEpoch: Long,
    navController: NavHostController,
    starParticles: SnapshotStateList<StarParticle>,
    pkResult: State<PkResult?>,
    model: PkViewModel
) {
    // Content based on status
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Weight pager
        val handleDaySelected: (PkDayData) -> Unit = remember(model) {
            { dayData: PkDayData ->
                model.setSelectedDate(dayData.timestamp)
                Log.d("PkInProgressView", "Selected date: ${dayData.timestamp}")
            }
        }

        PkWeightPager(
            createTime = pkCreateTime,
            duringTime = pkDuringTime,
            pemWeightItems = pemWeightItemsState.value,
            selectedDate = selectedDate,
            onDaySelected = handleDaySelected
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(19.dp))

            // Date display: selected date followed by the status label
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                val statusLabel = when (pkProgressStatus) {
                    PkProgressStatus.NOT_STARTED -> stringResource(R.string.pk_status_not_started)
                    PkProgressStatus.IN_PROGRESS -> {
                        // Whole days since the start, counted from 1: 86400000 ms is one day and
                        // Long division truncates toward zero. For example, 2.5 days after
                        // pkStartEpoch gives 2 + 1 = 3. A date less than a day before the start
                        // also truncates to 0 and shows day 1.
                        val dayNum = (((selectedDate - pkStartEpoch) / 86400000).toInt() + 1)
                        stringResource(R.string.pk_status_day_n, dayNum)
                    }
                    PkProgressStatus.ENDED -> stringResource(R.string.pk_status_ended)
                }
                // The status label is appended directly after the formatted date, with no
                // separator.
                Text(
                    text = "${selectedDate.toYmdCN(true)}$statusLabel",
                    color = colorGLGrey,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.W600
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            // Score display with animated digits
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Scores come from Ref.IntRef, which Compose does not observe. The digits update
                // only when this content recomposes for another reason.
                AnimatedScoreText(
                    score = currentFriendScore.element,
                    size = 50.sp,
                    typeface = fontRoundedHeavyTypeface,
                    color = colorGLBlack
                )
                StrokeText(
                    ":",
                    50.sp,
                    fillColor = colorGLBlack,
                    fontTypeface = fontRoundedHeavyTypeface,
                    modifier = Modifier.offset(y = (-4).dp)
                )
                AnimatedScoreText(
                    score = currentUserScore.element,
                    size = 50.sp,
                    typeface = fontRoundedHeavyTypeface,
                    color = colorGLBlack
                )
            }

            Spacer(modifier = Modifier.height(15.dp))

            // See-saw
            val isSheetOpen = remember { mutableStateOf(false) }
            val visible = isSheetOpen.value
            // Same condition that onDragEnd checks, so the hold-and-release hint only shows when a
            // drag can open the sheet.
            val canDrag = !isRoomDead && pkProgressStatus != PkProgressStatus.ENDED
            // Unkeyed remember keeps one stable dismiss lambda for the life of this content.
            val onSheetDismiss = remember { { isSheetOpen.value = false } }
            // The lambda checks room and status again at call time. Those values are remember
            // keys, so a status change rebuilds the lambda instead of keeping stale captures. The
            // drag offsets are ignored; a drag end only opens the share sheet.
            val onDragEnd = remember(isRoomDead, pkProgressStatus, currentUserInfoForSeeSaw, pemWeightItem, scope, model, pkRoom) {
                { dx: Offset, start: Offset ->
                    if (!isRoomDead && pkProgressStatus != PkProgressStatus.ENDED) {
                        isSheetOpen.value = true
                    }
                }
            }
            SeeSaw(
                assistanceLeftWeight = currentFriendTotalWeight,
                assistanceRightWeight = currentUserTotalWeight,
                assistanceLeftScore = currentFriendScore.element,
                assistanceRightScore = currentUserScore.element,
                assistanceLeftRoomWeight = currentFriendWeightRoom,
                assistanceRightRoomWeight = currentUserWeightRoom,
                userInfoAssistanceLeft = currentFriendInfoForSeeSaw,
                userInfoAssistanceRight = currentUserInfoForSeeSaw,
                showShare = visible,
                showHoldAndRelease = canDrag,
                dismissShare = onSheetDismiss,
                onDragEnd = onDragEnd,
            )

            // Day status
            val ranking = pkResult.value?.pkTotalMsg?.ownerUserInfo
            // ranking stays null until pkResult holds a total message.
            DayStatus(
                pkProgressStatus = pkProgressStatus,
                pkRoom = pkRoom,
                selectedDate = selectedDate,
                startTime = pkStartEpoch,
                ranking = ranking,
            )

            // Friend feeds (only in progress)
            if (pkProgressStatus == PkProgressStatus.IN_PROGRESS) {
                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    stringResource(R.string.friend_feed),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .align(alignment = Alignment.Start),
                    color = Color(0xFF7F7F7F),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Falls back to a placeholder weight of "-" so FriendFeed always gets a value,
                // even before the friend's weight arrives.
                val currentLoginUserFriendFeed = currentFriendWeightRoom ?: PkRoomWeight(null, null, "-")
                // Ties go to the friend side (>=), while the user side below uses a strict >. On a
                // tie only this feed is marked as winning, so the two flags are never both true.
                val isFriendWin = currentFriendScore.element >= currentUserScore.element
                // An empty id stands in for a missing room.
                val pkRoomId = pkRoom?.pkRoomId ?: ""

                // Offsets are passed on as their packed Long form. Keyed on scope so the animation
                // launches in the current coroutine scope.
                val onFriendStar = remember(scope) {
                    { from: Offset, to: Offset ->
                        launchStarAnimation(scope, starParticles, from.packedValue, to.packedValue)
                    }
                }
                FriendFeed(
                    pkRoomWeight = currentLoginUserFriendFeed,
                    isThisUserWinTheGame = isFriendWin,
                    pkRoomID = pkRoomId,
                    model = model,
                    isRoomDead = isRoomDead,
                    onStarBurst = onFriendStar
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Same placeholder fallback for the user's own weight.
                val friendFriendsFeed = currentUserWeightRoom ?: PkRoomWeight(null, null, "-")
                // Strict > keeps this flag false on a tie. See the >= on the friend side above.
                val isFriendsWin = currentUserScore.element > currentFriendScore.element
                val pkRoomId2 = pkRoom?.pkRoomId ?: ""

                val onFriendsStar = remember(scope) {
                    { from: Offset, to: Offset ->
                        launchStarAnimation(scope, starParticles, from.packedValue, to.packedValue)
                    }
                }
                FriendFeed(
                    pkRoomWeight = friendFriendsFeed,
                    isThisUserWinTheGame = isFriendsWin,
                    pkRoomID = pkRoomId2,
                    model = model,
                    isRoomDead = isRoomDead,
                    onStarBurst = onFriendsStar
                )
            }

            Spacer(modifier = Modifier.height(22.dp))

            // PK talk
            val latestTalk = model.latestTalk
            val onTalkClick = remember(pkRoom, navController, isRoomDead) {
                {
                    // A missing room or empty room id makes the click do nothing rather than
                    // navigate with a blank id.
                    if (pkRoom != null && pkRoom.pkRoomId.isNotEmpty()) {
                        navController.navigate(Screen.PkTalk.createRoute(pkRoom.pkRoomId, isRoomDead))
                    }
                }
            }
            PkTalkCell(latestTalk = latestTalk, onClick = onTalkClick)

            Spacer(modifier = Modifier.height(22.dp))

            // Disband button
            if (!isRoomDead) {
                val roomflashTitle = stringResource(R.string.disband_team)
                val onDisbandClick = remember(model, pkRoom) {
                    {
                        // The show call returns the dialog item only after the content lambda is
                        // built. The dismiss lambdas read dialog.element when they run, which is
                        // after the assignment.
                        val dialog = Ref.ObjectRef<GlobalDialogItem>()
                        dialog.element = GlobalDialog.show {
                            CustomBottomSheet(
                                visible = it,
                                onDismiss = { GlobalDialog.dismiss(dialog.element) },
                            ) {
                                BottomConfirmDialog(
                                    title = R.string.confirm_disband_pk_title.loadStringRes(),
                                    subtitle = R.string.confirm_disband_pk_subtitle.loadStringRes(),
                                    oldMethod = R.string.think_again.loadStringRes(),
                                    newMethod = R.string.confirm_disband.loadStringRes(),
                                    onDismiss = { GlobalDialog.dismiss(dialog.element) },
                                    onAction = {
                                        GlobalDialog.dismiss(dialog.element)
                                        if (pkRoom != null) {
                                            // With no room, confirming just closes the sheet and
                                            // sends no exit request.
                                            model.exitPkApply(pkRoom.pkRoomId)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
                GreyButton(
                    title = roomflashTitle,
                    imgResId = R.mipmap.ic_cancel_pk,
                    onClick = onDisbandClick
                )
            }

            Spacer(modifier = Modifier.height(100.dp))
        }
    }

}
