/*
 * Renders a running two-player PK. PkInProgressView takes the room and both users from a history
 * item, from fixed preview values or from PKLocalStore's result flow. It loads the daily weight
 * list through PkViewModel and derives the selected day's status, record, cumulative scores and
 * weight lost. pkInProgressContent lays these out as the day pager, score line, SeeSaw, DayStatus
 * card, two FriendFeed cards, PkTalkCell and disband button. One MutableState holds the weight
 * list and is replaced by the first load, upload events, pull-to-refresh and encourage callbacks,
 * while viewModel.selectedDate picks the day shown. Star effects go through one shared
 * SnapshotStateList: launchStarAnimation adds particles, animateStar removes them and the overlay
 * draws them.
 */
package emmo.golite.app.ui.screen.pk

import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.entity.net.result.PkTalkRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.kg2UnitWithName
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLGreen
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedHeavyTypeface
import emmo.golite.app.utils.L
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.utils.pk.WeightUploadUtils
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.RoundedProgressBar
import emmo.golite.app.view.StrokeText
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.isToday
import emmo.golite.base.extensions.toMills
import emmo.golite.base.extensions.toSmartTimeText
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import kotlin.math.abs
import kotlin.math.ln
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Three data sources, checked in order: a non-null pkData history item, then the fixed
 * inspection-mode values, then the live PKLocalStore result. isDetailMode is separate from pkData.
 * It shows the back button and is passed on as isRoomDead, which hides the seesaw encourage button
 * and the disband button, turns off the feed cards' actions and goes into the talk route.
 */
@Composable
fun PkInProgressView(viewModel: PkViewModel, isDetailMode: Boolean = false, pkData: PkHistoryItem? = null) {
    // Debug mode: mock PK data
    val isDebugMode = LocalInspectionMode.current
    val navController = if (isDebugMode) rememberNavController() else LocalNavController.current

    // Re-read on each emission of PKLocalStore.pkResultFlow. Its value keys the room and user
    // blocks below, and the State object itself goes down to pkInProgressContent for the ranking
    // user.
    val pkResultState = PKLocalStore.pkResultFlow.collectAsState()
    // Coroutines started in this scope, such as the star particle flights, are cancelled when this
    // composable leaves composition.
    val scope = rememberCoroutineScope()
    // Used only by the star overlay, to turn each star's half-size from dp into pixels.
    val density = LocalDensity.current

    // Pull-to-refresh state
    val isRefresh = remember { mutableStateOf(false) }

    // Daily weight records of both sides
    val realPkHistory = remember { mutableStateOf<List<PkRoomBothWeightItem>>(emptyList()) }

    // The preview keeps its own date; otherwise the view model's selected date is used
    val currentSelectedDate = if (isDebugMode) {
        // Remembered once, so the preview keeps the time of its first composition as its selected
        // day.
        val dbgState = remember { mutableStateOf(System.currentTimeMillis()) }
        dbgState.value
    } else {
        // Millisecond timestamp held by the view model. The day pager, the top bar's back-to-today
        // action and the first load all write it, and every per-day value below is derived from
        // it.
        viewModel.selectedDate
    }

    // Derive PK data from state
    val result = pkResultState.value

    // Recomputed when the history item or the flow's result changes. In history mode, missing
    // fields become empty strings. Otherwise the room is null whenever the result, its pkTotalMsg
    // or its room is missing, and later uses take PkRoom? accordingly.
    val pkRoom = remember(pkData, result, isDebugMode) {
        if (pkData != null) {
            // History detail mode: build the room from the history item
            PkRoom(
                pkRoomId = pkData.pkRoomId ?: "",
                pkName = pkData.pkName ?: "",
                startDate = pkData.startDate ?: "",
                durationDays = pkData.durationDays ?: "",
                endDate = pkData.endDate ?: ""
            )
        } else if (isDebugMode) PkRoom(
            pkName = "哈哈哈",
            durationDays = "7",
        ) else result?.pkTotalMsg?.pkRoom
    }

    val selfUser = remember(pkData, result) {
        if (pkData != null) {
            // History detail mode: the current user is either the winner or the loser
            val isWinnerSelf = pkData.winnerUserId == F.user.userId
            User(
                userId = if (isWinnerSelf) pkData.winnerUserId else pkData.loserUserId,
                username = if (isWinnerSelf) pkData.winnerUsername else pkData.loserUsername,
                avatarUrl = if (isWinnerSelf) pkData.winnerAvatarUrl else pkData.loserAvatarUrl
            )
        } else result?.pkTotalMsg?.getSelfUser()
    }

    // Uses the same winner test as selfUser with the sides swapped, so the two users always come
    // from opposite sides of the history item.
    val opponentUser = remember(pkData, result) {
        if (pkData != null) {
            // History detail mode: the opponent is the other side of the result
            val isWinnerSelf = pkData.winnerUserId == F.user.userId
            User(
                userId = if (isWinnerSelf) pkData.loserUserId else pkData.winnerUserId,
                username = if (isWinnerSelf) pkData.loserUsername else pkData.winnerUsername,
                avatarUrl = if (isWinnerSelf) pkData.loserAvatarUrl else pkData.winnerAvatarUrl
            )
        } else result?.pkTotalMsg?.getOpponentUser()
    }

    // Read on each recomposition. The status block below is keyed only on the start, end and
    // selected date, so it keeps the today of its last run until one of those keys changes.
    val todayTimestamp = System.currentTimeMillis()
    val startTimeStampStr = pkRoom?.startDate ?: ""
    val endTimeStampStr = pkRoom?.endDate ?: ""

    // Empty or non-numeric room dates give 0L. startMs is also the base of the day number shown in
    // the status header and in the DayStatus card.
    val startMs = startTimeStampStr.toLongOrNull()?.toMills() ?: 0L
    val endMs = endTimeStampStr.toLongOrNull()?.toMills() ?: 0L

    // PK status of the selected day, compared by calendar date
    val statusState = remember(startTimeStampStr, endTimeStampStr, currentSelectedDate) {
        if (isDebugMode) {
            PkProgressStatus.IN_PROGRESS
        } else {
            val todayDate = todayTimestamp.toYmd()
            val targetDate = currentSelectedDate.toYmd()
            val startDate = startMs.toYmd()
            val endDate = endMs.toYmd()

            if (targetDate < startDate) {
                PkProgressStatus.NOT_STARTED
            } else if (targetDate <= endDate) {
                // A future day inside a running PK has not started yet
                if (todayDate <= endDate && targetDate > todayDate) {
                    PkProgressStatus.NOT_STARTED
                } else {
                    PkProgressStatus.IN_PROGRESS
                }
            } else {
                PkProgressStatus.ENDED
            }
        }
    }

    // Weight record of the selected day
    val currentWeight = remember(realPkHistory.value, currentSelectedDate) {
        val targetDateStr = currentSelectedDate.toYmd()
        realPkHistory.value.firstOrNull { item ->
            val itemDateStr = item.weightDate?.toLongOrNull()?.toMills()?.toYmd()
            itemDateStr == targetDateStr
        }
    }

    // Inspection mode uses fixed records instead of the selected day's record: a filled one on the
    // left and an empty one on the right.
    val selfWeight = if (isDebugMode) {
        PkRoomWeight(nickname = "demouser", weightScore = "56", weightRate = "0.5", rank = "1", weightStep = "3", weightScoreText = "0")
    } else currentWeight?.myselfWeight

    val opponentWeight = if (isDebugMode) {
        PkRoomWeight()
    } else currentWeight?.opponentWeight

    // Scores accumulated up to the selected day
    var (cumulSelfScore, cumulOpponentScore) = remember(realPkHistory.value, currentSelectedDate) {
        val targetDateStr = currentSelectedDate.toYmd()
        val filtered = realPkHistory.value.filter { item ->
            val itemDateStr = item.weightDate?.toLongOrNull()?.toMills()?.toYmd() ?: ""
            itemDateStr <= targetDateStr
        }
        val selfSum = filtered.sumOf { it.myselfWeight?.weightScore?.toIntOrNull() ?: 0 }
        val opponentSum = filtered.sumOf { it.opponentWeight?.weightScore?.toIntOrNull() ?: 0 }
        Pair(selfSum, opponentSum)
    }

    // Weight lost up to the selected day
    val (cumulSelfSubWeight, cumulOpponentSubWeight) = remember(realPkHistory.value, currentSelectedDate) {
        val targetDateStr = currentSelectedDate.toYmd()
        val filtered = realPkHistory.value.filter { item ->
            val itemDateStr = item.weightDate?.toLongOrNull()?.toMills()?.toYmd() ?: ""
            itemDateStr <= targetDateStr
        }
        // Local helper; inside this block it takes precedence over the file-level
        // calculateSubWeight, which reads other fields. It splits weightStep at "/" and returns
        // the second number minus the first, floored at 0. It returns 0 when the second number is
        // missing or not positive. Examples: "62.5/64" gives 1.5, "65/64" gives 0 and "64" gives
        // 0.
        fun calculateSubWeight(weight: PkRoomWeight?): Double {
            val parts = weight?.weightStep?.split("/") ?: return 0.0
            val current = parts.getOrNull(0)?.trim()?.toDoubleOrNull() ?: 0.0
            val target = parts.getOrNull(1)?.trim()?.toDoubleOrNull() ?: 0.0
            if (target <= 0.0) return 0.0
            return (target - current).coerceAtLeast(0.0)
        }
        // The self total becomes the left seesaw weight label and the opponent total the right
        // one.
        val myselfSubTotal = filtered.sumOf { calculateSubWeight(it.myselfWeight) }
        val opponentSubTotal = filtered.sumOf { calculateSubWeight(it.opponentWeight) }
        Pair(myselfSubTotal, opponentSubTotal)
    }

    // Initial load of the latest talk and the daily weights
    LaunchedEffect(Unit) {
        val pkRoomId = pkRoom?.pkRoomId
        if (pkRoomId != null) {
            viewModel.loadLatestTalk(pkRoomId)
            // The callback replaces the whole list, which recomputes the per-day record, the
            // scores and the weight lost.
            viewModel.listPkRoomBothWeight(pkRoomId) { result ->
                realPkHistory.value = result.pkRoomBothWeightList

                // Jump to the latest day with data, but only while today is selected
                val list = result.pkRoomBothWeightList
                // Finds, in list order, the last item where either side has a record. Example: if
                // only the first three of five items have any weight, the third item's date is
                // chosen.
                val lastWithValidData = list.lastOrNull { item ->
                    item.myselfWeight != null || item.opponentWeight != null
                }
                lastWithValidData?.weightDate?.toLongOrNull()?.let { dateValue ->
                    val lastWeightDate = dateValue
                    // The jump happens only while the selected day is today, so a day the user
                    // already picked stays selected. weightDate is multiplied by 1000 to form the
                    // millisecond selectedDate.
                    if (viewModel.selectedDate.toYmd() == System.currentTimeMillis().toYmd()) {
                        viewModel.selectedDate = lastWeightDate * 1000L
                    }
                }
            }
        }
    }

    // Reload whenever a new weight has been uploaded
    LaunchedEffect(Unit) {
        // collect suspends for as long as this composable stays composed. Each upload event
        // reloads the latest talk and the weight list but, unlike the first load, leaves the
        // selected day alone. pkRoom here is also the value captured when the effect started.
        WeightUploadUtils.weightUploadEvent.collect {
            val pkRoomId = pkRoom?.pkRoomId
            if (pkRoomId != null) {
                viewModel.loadLatestTalk(pkRoomId)
                viewModel.listPkRoomBothWeight(pkRoomId) { result ->
                    realPkHistory.value = result.pkRoomBothWeightList
                }
            }
        }
    }

    // Shared particle list. launchStarAnimation appends to it, animateStar removes each particle
    // when its flight ends, and the overlay at the end of this composable draws whatever it holds.
    val demoStars = remember { mutableStateListOf<StarParticle>() }

    // Root position of the container, used to turn root coordinates into local ones
    var containerOffset by remember {
        mutableStateOf(Offset.Zero)
    }

    // The outer Box stacks the scrolling content and the star overlay. Its root position is what
    // turns the root coordinates stored in each particle into offsets inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                containerOffset = coordinates.positionInRoot()
            }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            // The date action returns to today. The status, record and totals then follow from the
            // new selectedDate.
            PkTopBar(
                showBack = isDetailMode,
                date = currentSelectedDate,
                onDateClick = {
                    viewModel.selectedDate = System.currentTimeMillis()
                    Log.d("PkInProgressView", "Back to today: ${viewModel.selectedDate}")
                }
            )

            // The refreshing flag turns on in onRoomLoad. It turns off when the weight-list
            // callback runs, or at once when there is no room id.
            PullToRefreshBox(
                isRefreshing = isRefresh.value,
                onRefresh = {
                    onRoomLoad(pkRoom, this@Column, isRefresh, viewModel, realPkHistory)
                },
                modifier = Modifier.fillMaxSize()
            ) {
                // Left side is the signed-in user, right side the opponent: the see-saw's
                // encourage button and its star target belong to the right side.
                pkInProgressContent(
                    isRoomDead = isDetailMode,
                    pkRoom = pkRoom,
                    pkCreateTime = startTimeStampStr,
                    pkDuringTime = endTimeStampStr,
                    pemWeightItemsState = realPkHistory,
                    currentFriendTotalWeight = cumulSelfSubWeight,
                    currentUserTotalWeight = cumulOpponentSubWeight,
                    currentFriendScore = cumulSelfScore,
                    currentUserScore = cumulOpponentScore,
                    currentFriendWeightRoom = selfWeight,
                    currentUserWeightRoom = opponentWeight,
                    currentFriendInfoForSeeSaw = selfUser,
                    currentUserInfoForSeeSaw = opponentUser,
                    pkProgressStatus = statusState,
                    pemWeightItem = currentWeight,
                    scope = scope,
                    selectedDate = currentSelectedDate,
                    pkStartEpoch = startMs,
                    navController = navController,
                    starParticles = demoStars,
                    pkResult = pkResultState,
                    model = viewModel
                )
            }
        }

        // Overlay for the flying star particles
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(99f),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading star.animatable.value here makes the overlay recompose on every animation
            // frame of every particle.
            demoStars.forEach { star ->
                val progress = star.animatable.value

                val startX = star.startPos.x
                val startY = star.startPos.y
                val targetX = star.targetPos.x
                val targetY = star.targetPos.y

                // Linear path with an upward arc
                val x = startX + (targetX - startX) * progress
                // The arc term −400·p·(1−p) is 0 at both ends and −100 px at p = 0.5, so each star
                // rises 100 px above the straight line at mid-flight, since screen y grows
                // downward.
                val y: Float =
                    (startY + (targetY - startY) * progress + (-400 * progress * (1 - progress)))

                // Stars grow while flying
                val dotSize = (8 + 8 * progress).dp

                val halfSize = dotSize / 2
                val centerOffsetPx = with(density) { halfSize.toPx() }

                // Center the star on its point, relative to the container
                val finalX = x - containerOffset.x - centerOffsetPx
                val finalY = y - containerOffset.y - centerOffsetPx

                // The star makes one full clockwise turn over its flight, tinted with the
                // particle's colour.
                GLResImage(
                    R.mipmap.ic_pk_encourage_star,
                    Modifier
                        .size(dotSize)
                        .offset { IntOffset(finalX.toInt(), finalY.toInt()) }
                        .rotate(progress * 360f),
                    color = star.color
                )
            }
        }
    }
}

/**
 * Declared on BoxScope because it is called inside PullToRefreshBox's content. At the call site,
 * the Friend-named parameters receive the signed-in user's values and the User-named ones receive
 * the opponent's, matching the left and right seesaw sides. isRoomDead hides the encourage and
 * disband buttons and turns off the feed cards' actions.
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
    currentFriendScore: Int,
    currentUserScore: Int,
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
                model.selectedDate = dayData.timestamp
                // Keyed on the model, so the pager gets the same lambda across recompositions. The
                // lambda only writes selectedDate, and every per-day value is recomputed from
                // that.
                Log.d("PkInProgressView", "Selected date: ${dayData.timestamp}")
            }
        }

        // Receives the raw start and end strings, the whole weight list and the selected day. Day
        // taps come back through handleDaySelected.
        PkWeightPager(
            startDate = pkCreateTime,
            endDate = pkDuringTime,
            weightList = pemWeightItemsState.value,
            selectedDate = selectedDate,
            onDateClick = handleDaySelected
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
                // The label follows the same status value as the DayStatus card, so the header and
                // the card agree.
                val statusLabel = when (pkProgressStatus) {
                    PkProgressStatus.NOT_STARTED -> stringResource(R.string.pk_status_not_started)
                    PkProgressStatus.IN_PROGRESS -> {
                        // Whole days since the PK start plus one, by integer division of the
                        // millisecond gap by 86,400,000. Example: a selected day 36 hours after
                        // the start gives 1 + 1, day 2.
                        val dayNum = (((selectedDate - pkStartEpoch) / 86400000).toInt() + 1)
                        stringResource(R.string.pk_status_day_n, dayNum)
                    }
                    PkProgressStatus.ENDED -> stringResource(R.string.pk_status_ended)
                }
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
                // Each score counts toward its new value one point every 50 ms, through
                // AnimatedScoreText.
                AnimatedScoreText(
                    score = currentFriendScore,
                    textColor = colorGLBlack,
                    typeface = fontRoundedHeavyTypeface,
                    strokeColor = Color.White
                )
                // The colon is shifted up 4 dp to line up with the digits on either side.
                StrokeText(
                    ":",
                    50.sp,
                    color = colorGLBlack,
                    typeface = fontRoundedHeavyTypeface,
                    modifier = Modifier.offset(y = (-4).dp)
                )
                AnimatedScoreText(
                    score = currentUserScore,
                    textColor = colorGLBlack,
                    typeface = fontRoundedHeavyTypeface,
                    strokeColor = Color.White
                )
            }

            Spacer(modifier = Modifier.height(15.dp))

            // See-saw
            val isShaking = remember { mutableStateOf(false) }
            // Same condition that onEncourage checks, so the encourage button only shows when it
            // can send.
            val canEncourage = !isRoomDead && pkProgressStatus != PkProgressStatus.ENDED
            // Unkeyed remember keeps one stable lambda for the life of this content.
            val onShakeFinished = remember { { isShaking.value = false } }
            // One encouragement per selected day.
            val encourageSent = remember(pemWeightItem?.weightDate) { mutableStateOf(false) }
            // The lambda checks room and status again at call time. Those values are remember
            // keys, so a status change rebuilds the lambda instead of keeping stale captures.
            val onEncourage = remember(isRoomDead, pkProgressStatus, currentUserInfoForSeeSaw, pemWeightItem, scope, model, pkRoom) {
                { start: Offset, target: Offset ->
                    if (!isRoomDead && pkProgressStatus != PkProgressStatus.ENDED) {
                        // The right avatar starts shaking even when onEncourageClick then returns
                        // early, for example when the day's encouragement was already sent or the
                        // day has no record.
                        isShaking.value = true
                        // Passes in the opponent user and the selected day's record, plus a getter
                        // and a setter for the shared weight list. The success callback uses them
                        // to bump the opponent's encourage count.
                        onEncourageClick(
                            encourageSent.value, pkProgressStatus, currentUserInfoForSeeSaw, pemWeightItem, model, pkRoom,
                            { encourageSent.value = it }, scope, starParticles,
                            { pemWeightItemsState.value }, { setWeightItems(pemWeightItemsState, it) },
                            start, target
                        )
                    }
                }
            }
            // The left side gets the signed-in user's weight lost, score and avatar. The right
            // side gets the opponent's, and the right avatar also carries the encourage button and
            // the star target.
            SeeSaw(
                leftKg = currentFriendTotalWeight,
                rightKg = currentUserTotalWeight,
                leftScore = currentFriendScore,
                rightScore = currentUserScore,
                leftRoomWeight = currentFriendWeightRoom,
                rightRoomWeight = currentUserWeightRoom,
                leftUser = currentFriendInfoForSeeSaw,
                rightUser = currentUserInfoForSeeSaw,
                shaking = isShaking.value,
                showEncourage = canEncourage,
                onShakeFinished = onShakeFinished,
                onEncourage = onEncourage,
            )

            // Day status
            val ranking = pkResult.value?.pkTotalMsg?.ownerUserInfo
            DayStatus(
                pkProgressStatus = pkProgressStatus,
                room = pkRoom,
                nowMillis = selectedDate,
                startMillis = pkStartEpoch,
                user = ranking,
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

                // A day without a record still gets a card, built from a PkRoomWeight with
                // placeholder values.
                val currentLoginUserFriendFeed = currentFriendWeightRoom ?: PkRoomWeight(null, null, "-")
                // A tie gives the win badge to the signed-in user. The opponent card below needs a
                // strictly higher score, so exactly one of the two cards shows the badge.
                val isFriendWin = currentFriendScore >= currentUserScore
                val pkRoomId = pkRoom?.pkRoomId ?: ""

                // After a successful encourage on this card, flies stars from the card's encourage
                // button to its avatar, through the shared particle list.
                val onFriendStar = remember(scope) {
                    { from: Offset, to: Offset ->
                        launchStarAnimation(scope, starParticles, from, to)
                    }
                }
                // disabled follows isRoomDead and turns off the check-in, remind and encourage
                // actions inside the card.
                FriendFeed(
                    weightInfo = currentLoginUserFriendFeed,
                    isWinner = isFriendWin,
                    pkRoomId = pkRoomId,
                    viewModel = model,
                    disabled = isRoomDead,
                    onGesture = onFriendStar
                )

                Spacer(modifier = Modifier.height(16.dp))

                val friendFriendsFeed = currentUserWeightRoom ?: PkRoomWeight(null, null, "-")
                val isFriendsWin = currentUserScore > currentFriendScore

                val onFriendsStar = remember(scope) {
                    { from: Offset, to: Offset ->
                        launchStarAnimation(scope, starParticles, from, to)
                    }
                }
                FriendFeed(
                    weightInfo = friendFriendsFeed,
                    isWinner = isFriendsWin,
                    pkRoomId = pkRoomId,
                    viewModel = model,
                    disabled = isRoomDead,
                    onGesture = onFriendsStar
                )
            }

            Spacer(modifier = Modifier.height(22.dp))

            // PK talk
            val latestTalk = model.latestTalk
            // Navigates only with a non-empty room id and passes isRoomDead along in the route.
            val onTalkClick = remember(pkRoom, navController, isRoomDead) {
                {
                    if (pkRoom != null && pkRoom.pkRoomId.isNotEmpty()) {
                        navController.navigate(Screen.PkTalk.createRoute(pkRoom.pkRoomId, isRoomDead))
                    }
                }
            }
            PkTalkCell(record = latestTalk, onClick = onTalkClick)

            Spacer(modifier = Modifier.height(22.dp))

            // Disband button
            if (!isRoomDead) {
                val roomflashTitle = stringResource(R.string.disband_team)
                // A tap opens a bottom sheet through GlobalDialog. The sheet's dismiss, the close
                // action and the confirm action all close it through the same dialog item.
                val onDisbandClick = remember(model, pkRoom) {
                    {
                        // The show call returns the dialog item only after the content lambda is
                        // built. The dismiss lambdas read dialog when they run, which is after the
                        // assignment.
                        var dialog: GlobalDialogItem? = null
                        dialog = GlobalDialog.show {
                            CustomBottomSheet(
                                show = it,
                                onDismiss = { GlobalDialog.dismiss(dialog) },
                            ) {
                                // Confirming hands off to onDisbandConfirmed, which closes the
                                // sheet before asking the view model to cancel the room.
                                BottomConfirmDialog(
                                    title = loadStringRes(R.string.confirm_disband_pk_title),
                                    message = loadStringRes(R.string.confirm_disband_pk_subtitle),
                                    noText = loadStringRes(R.string.think_again),
                                    yesText = loadStringRes(R.string.confirm_disband),
                                    onClose = { GlobalDialog.dismiss(dialog) },
                                    onConfirm = { onDisbandConfirmed(dialog, model, pkRoom) }
                                )
                            }
                        }
                    }
                }
                GreyButton(
                    text = roomflashTitle,
                    icon = R.mipmap.ic_cancel_pk,
                    onClick = onDisbandClick
                )
            }

            Spacer(modifier = Modifier.height(100.dp))
        }
    }

}

// Seesaw that tilts by the score gap between the two players
@Composable
fun SeeSaw(
    leftKg: Double, rightKg: Double,
    leftScore: Int, rightScore: Int,
    leftRoomWeight: PkRoomWeight?, rightRoomWeight: PkRoomWeight?,
    leftUser: User?, rightUser: User?,
    shaking: Boolean = false,
    showEncourage: Boolean = true,
    onShakeFinished: () -> Unit = {},
    onEncourage: (Offset, Offset) -> Unit
) {
    // Tilt is at least 4 degrees and grows with the logarithm of the score gap
    val angleByScore = remember(leftScore, rightScore) {
        // Angle = sign × (4 + |L−R| / (L+R) × log10(1 + |L−R|) × 7) degrees, so any lead tilts at
        // least 4°. Example: 1 to 0 gives 4 + 1 × 0.301 × 7 ≈ 6.1°; 30 to 10 gives 4 + 0.5 × 1.322
        // × 7 ≈ 8.6°. Equal scores give 0. Positive angles turn clockwise, which raises the left
        // end.
        if (leftScore + rightScore != 0) {
            val diff = abs(leftScore - rightScore)
            val scale = if (diff > 0) ln(1f + diff) / ln(10f) else 0f
            val sign = if (leftScore - rightScore != 0) {
                if ((leftScore - rightScore) > 0) 1f else -1f
            } else {
                0f
            }
            (4f + abs((leftScore - rightScore).toFloat() / (leftScore + rightScore) * scale) * 7f) * sign
        } else {
            0f
        }
    }
    // The low damping ratio makes the plank overshoot and wobble before it settles on a new angle.
    val splitAngle by animateFloatAsState(
        targetValue = angleByScore,
        animationSpec = spring(dampingRatio = 0.3f, stiffness = 110f)
    )
    // Centre of the encourage button in root coordinates. It stays Offset.Zero until the button is
    // laid out, and taps are ignored until then.
    var encourageMidOffset by remember { mutableStateOf(Offset.Zero) }
    val plankWidth = 85.dp
    val plankOffset = 42.5.dp
    val plankOffsetY = 5.dp
    val avatarOffsetY = (-2).dp
    val borderWidth = 88.dp
    val borderHeight = 27.dp
    Box(
        contentAlignment = Alignment.Center
    ) {
        GLResImage(
            R.mipmap.ic_seesaw_base,
            Modifier
                .width(144.dp)
                .height(58.dp)
                .align(Alignment.BottomCenter)
        )
        // The plank and both avatar boxes rotate together. Each avatar box turns back by the same
        // angle, so avatars and weight labels stay upright.
        Box(
            Modifier
                .padding(bottom = 50.dp)
                .rotate(splitAngle),
            contentAlignment = Alignment.TopStart
        ) {
            // An empty Row whose only job is to draw the 228 dp yellow plank strip along the
            // bottom of the rotated box.
            Row(
                Modifier.width(228.dp).height(14.dp).background(Color(0xFFFFE785)).align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

            }
            // Offset left by 42.5 dp, half of the 85 dp box, which centres the left avatar
            // horizontally on the plank's left end. The right box mirrors this at the right end.
            Box(
                Modifier
                    .offset(-plankOffset,plankOffsetY)
                    .size(plankWidth)
                    .rotate(-splitAngle),
                contentAlignment = Alignment.TopStart
            ) {
                // A null user gives an empty avatar URL.
                GLAvatar(leftUser?.avatarUrl ?: "",Modifier.fillMaxSize().offset(y = avatarOffsetY))
                Box(
                    Modifier.width(borderWidth).height(borderHeight).align(Alignment.BottomCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    GLResImage(R.mipmap.ic_seesaw_weight_bg)
                    // The left total weight lost, converted by kg2Unit and formatted by
                    // glDecimalString.
                    Text(
                        leftKg.kg2Unit().glDecimalString(),Modifier.align(Alignment.Center),
                        color = colorGLOrange, fontSize = 18.sp,
                        fontFamily = fontRoundedHeavy, lineHeight = 18.sp
                    )
                }
            }
            // Star target: the horizontal centre of the right avatar box, 10 px above its top, in
            // root coordinates. It stays Offset.Zero until the first layout.
            var rightSeesawOffset by remember { mutableStateOf(Offset.Zero) }
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .offset(plankOffset,plankOffsetY)
                    .size(plankWidth)
                    .rotate(-splitAngle)
                    .onGloballyPositioned {
                        val localOffset = it.positionInRoot()
                        rightSeesawOffset = Offset(
                            localOffset.x + it.size.width / 2,
                            localOffset.y - 10
                        )
                    }
                    .shake(shaking, onShakeFinished),
                contentAlignment = Alignment.TopStart
            ) {
                GLAvatar(rightUser?.avatarUrl ?: "",Modifier.fillMaxSize().offset(y = avatarOffsetY))
                Box(
                    Modifier.width(borderWidth).height(borderHeight).align(Alignment.BottomCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    GLResImage(R.mipmap.ic_seesaw_weight_bg)
                    Text(
                        rightKg.kg2Unit().glDecimalString(),Modifier.align(Alignment.Center),
                        color = colorGLOrange, fontSize = 18.sp,
                        fontFamily = fontRoundedHeavy
                    )
                }

                // Shown only while pkInProgressContent's canEncourage holds; onEncourage repeats
                // the same test when tapped.
                if (showEncourage) {
                    Box(
                        Modifier
                            .width(38.dp)
                            .height(26.dp)
                            .onGloballyPositioned {
                                val localOffset = it.positionInRoot()
                                encourageMidOffset = Offset(
                                    x = localOffset.x + it.size.width / 2,
                                    y = localOffset.y + it.size.height / 2
                                )
                            }.glScaleClick {
                                // Both positions must have been measured. If either is still
                                // Offset.Zero, the tap is dropped and onEncourage isn't called.
                                if (encourageMidOffset != Offset.Zero && rightSeesawOffset != Offset.Zero) {
                                    onEncourage(encourageMidOffset, rightSeesawOffset)
                                }
                            }
                            .border(2.dp, Color.White, RoundedCornerShape(18.dp))
                            .background(Color(0xFFF8F8F8), RoundedCornerShape(18.dp))
                            .align(Alignment.TopEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            GLResImage(R.mipmap.ic_encourage, Modifier.size(22.dp))
                        }
                    }
                }
            }
        }
        // The VS badge is drawn over the seesaw base and outside the rotating box, so it never
        // tilts.
        GLResImage(
            R.mipmap.ic_pk_vs_in_progress,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 35.dp)
                .width(45.dp)
                .height(42.dp)
        )
    }
}

// Draws the day status card for a PK room, switching on its progress status.
@Composable
fun DayStatus(pkProgressStatus: PkProgressStatus, room: PkRoom?, nowMillis: Long, startMillis: Long, user: User? = null) {
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    // Shifted up 5 dp and drawn beneath its siblings, so its top edge tucks under the seesaw above
    // it. A tap opens the detail screen in VIEW_ONLY mode, but only when a room exists.
    Box(modifier = Modifier.offset(y = (-5).dp).zIndex(-1f).glScaleClick {
        if (room != null) {
            // Room and user go into the route as fastjson strings; the user passed in can be null.
            val roomData = JSON.toJSONString(room)
            val userData = JSON.toJSONString(user)
            navController.navigate(Screen.PkDetail.createRoute(roomData, "VIEW_ONLY", userData))
        }
    }, contentAlignment = Alignment.TopStart) {
        when (pkProgressStatus) {
            PkProgressStatus.NOT_STARTED -> Row(
                modifier = Modifier.fillMaxWidth().height(110.dp)
                    .background(Color(0xFFEFEFEF), shape = RoundedCornerShape(28.dp)),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
            ) {
                Spacer(modifier = Modifier.width(15.dp))
                Column(modifier = Modifier.weight(1f).align(Alignment.Bottom)) {
                    Text(
                        text = stringResource(R.string.pk_status_not_started), fontSize = 26.sp,
                        fontWeight = FontWeight.W800, color = Color(0xFF51310C), lineHeight = 38.sp,
                    )
                    Text(
                        text = room?.pkName ?: "", fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                GLResImage(
                    R.mipmap.ic_pk_day_status_0,
                    modifier = Modifier.width(130.dp).height(79.dp).align(Alignment.Bottom),
                )
                Spacer(modifier = Modifier.width(19.dp))
            }

            // This card can grow past 110 dp when its content needs it, unlike the fixed-height
            // cards of the other two states.
            PkProgressStatus.IN_PROGRESS -> Column(
                horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top,
                modifier = Modifier.heightIn(min = 110.dp)
                    .background(Color(0xFFFFF7D5), shape = RoundedCornerShape(28.dp))
                    .padding(start = 15.dp)
                    .fillMaxWidth(),
            ) {
                // Progress bar row
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp, end = 15.dp),
                ) {
                    Text(
                        text = stringResource(R.string.pk_progress_title), fontSize = 14.sp,
                        fontWeight = FontWeight.W500, color = Color(0xFFD39B3E), lineHeight = 14.sp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Uses the same day number as the status header, divided by the room's
                    // durationDays (1 when missing or non-numeric), then clamped to 0..1. Example:
                    // day 3 of a 7-day PK animates the bar to about 0.43 over 450 ms.
                    val totalDays = (((nowMillis - startMillis) / (1000 * 60 * 60 * 24)) + 1).toInt()
                    val estimateDays = room?.durationDays?.toIntOrNull() ?: 1
                    val progress by animateFloatAsState(
                        targetValue = (totalDays.toFloat() / estimateDays.toFloat()).coerceIn(0f, 1f),
                        animationSpec = tween(durationMillis = 450),
                    )
                    RoundedProgressBar(
                        progress = progress,
                        modifier = Modifier.weight(1f), height = 12.dp,
                        trackColor = Color(0xFF573000), progressColor = Color(0xFFFFEA94),
                        labelColor = Color(0xFFFCA943)
                    )
                }
                // Day display row
                Row(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .align(Alignment.Bottom)
                    ) {
                        stringResource(R.string.pk_status_day_prefix)
                        val daySuffix = stringResource(R.string.pk_status_day_suffix)
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // Same day-number formula as the progress bar above and the status
                            // header, so all three show the same day.
                            val totalDays =
                                (((nowMillis - startMillis) / (1000 * 60 * 60 * 24)) + 1).toInt()
                            Text(
                                // Rounded number font
                                text = totalDays.toString(),
                                modifier = Modifier
                                    .padding(end = 4.dp)
                                    .offset(y = 4.dp),
                                fontSize = 32.sp,
                                fontFamily = fontRoundedHeavy,
                                color = Color(0xFF573000),
                                lineHeight = 32.sp
                            )
                            Text(
                                text = daySuffix,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W700,
                                color = Color(0xFF573000),
                                lineHeight = 18.sp
                            )
                        }
                        Spacer(Modifier.height(3.dp))
                        Text(
                            text = room?.pkName ?: "",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500,
                            color = Color(0xFFD39B3E)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    GLResImage(
                        R.mipmap.ic_pk_day_status_1,
                        modifier = Modifier
                            .width(130.dp)
                            .height(79.dp)
                            .align(Alignment.Bottom)
                    )
                    Spacer(modifier = Modifier.width(19.dp))
                }
            }

            PkProgressStatus.ENDED -> Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(Color(0xFFEFEFEF), shape = RoundedCornerShape(28.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Spacer(modifier = Modifier.width(15.dp))
                Column(modifier = Modifier
                    .weight(1f)
                    .align(Alignment.Bottom)) {
                    // Shows durationDays as stored, or "0" when the room or the field is missing,
                    // between the total-days prefix and suffix.
                    val totalDays = room?.durationDays ?: "0"
                    val prefix = stringResource(R.string.pk_status_total_days_prefix)
                    val suffix = stringResource(R.string.pk_status_total_days_suffix)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text(
                            text = prefix, fontSize = 18.sp, fontWeight = FontWeight.W700,
                            color = colorGLBlack, lineHeight = 18.sp
                        )
                        // Rounded number font
                        Text(
                            text = totalDays,
                            fontSize = 32.sp,
                            color = colorGLBlack,
                            modifier = Modifier
                                .padding(horizontal = 4.dp)
                                .offset(y = 4.dp),
                            fontFamily = fontRoundedHeavy,
                            lineHeight = 32.sp
                        )
                        Text(
                            text = suffix,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W700,
                            color = colorGLBlack,
                            lineHeight = 18.sp
                        )
                    }
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = room?.pkName ?: "",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                GLResImage(
                    R.mipmap.ic_pk_day_status_0,
                    modifier = Modifier.width(130.dp).height(79.dp).align(Alignment.Bottom),
                )
                Spacer(modifier = Modifier.width(19.dp))
            }
        }
    }
}

@Preview
@Composable
fun PkInProgressViewPreview() {
    // Runs with a fresh PkViewModel. Inspection mode makes PkInProgressView use its fixed room,
    // status and records.
    PkInProgressView(PkViewModel())
}

/**
 * Renders the score through StrokeText from a separately held displayScore, so a score change
 * plays as a count instead of a jump.
 */
@Composable
fun AnimatedScoreText(
    score: Int,
    textColor: Color,
    typeface: Typeface? = null,
    strokeColor: Color,
    modifier: Modifier = Modifier,
) {
    // Unkeyed, so a newly composed instance starts at 0 and counts up to its first score. At 50 ms
    // per step, a score of 40 takes 2 s to appear in full.
    var displayScore by remember { mutableStateOf(0) }
    // Step the displayed score one unit at a time toward the target score
    LaunchedEffect(score) {
        // A new score restarts the effect, which cancels the running loop and continues from the
        // value already shown. Example: while counting from 0 to 12, if the score becomes 10 when
        // 8 is shown, the count goes up 2 more.
        if (displayScore != score) {
            val increment = if (score > displayScore) 1 else -1
            while (displayScore != score) {
                displayScore += increment
                delay(50L) // 每步延迟 50ms
            }
        }
    }
    StrokeText(
        text = "$displayScore",
        color = textColor,
        strokeColor = strokeColor,
        typeface = typeface,
        modifier = modifier
    )
}

//PK进行中
@Composable
fun FriendFeed(
    weightInfo: PkRoomWeight,
    isWinner: Boolean,
    pkRoomId: String,
    viewModel: PkViewModel,
    disabled: Boolean = false,
    onGesture: (Offset, Offset) -> Unit = { _, _ -> }
) {
    // The HomeViewModel is scoped to the activity, so setPageIndex acts on the instance that other
    // composables get from the same activity. Previews create their own.
    val homeModel: HomeViewModel = if (LocalInspectionMode.current) {
        HomeViewModel()
    } else {
        androidx.lifecycle.viewmodel.compose.viewModel(LocalActivity.current as ComponentActivity)
    }

    val weightDate = weightInfo.weightDate
    // True only when weightDate parses as a number and isToday accepts it. A missing date counts
    // as not today, which dims the check-in row and turns off its click.
    val today = run {
        weightDate?.toLongOrNull()?.let {
            it.isToday()
        } ?: false
    }
    // Counts as checked in only when clockIn is exactly "1".
    val isClocked = "1" == weightInfo.clockIn
    // Compares the record's user id with the signed-in user. The result picks between the
    // go-check-in and remind actions and turns off encouraging on one's own card.
    val isMe = weightInfo.userId == F.user.userId

    // Unkeyed, so once a reminder succeeds this card stays in the reminded state while it is
    // composed, even if its record changes.
    var isReminded by remember { mutableStateOf(false) }

    // Reset from encourageNums whenever that string changes, for example when onEncourageClick
    // bumps the opponent's count in the shared list. A missing value counts as 0.
    var encourageCount by remember(weightInfo.encourageNums) {
        mutableStateOf((weightInfo.encourageNums ?: "0").toInt())
    }
    L.d("encourageCount:$encourageCount")

    // Both are root coordinates. originStar is the centre of the encourage box and
    // staticIconOffset is the top centre of the avatar raised by 4 dp. They are the start and end
    // points passed to onGesture.
    var originStar by remember { mutableStateOf(Offset.Zero) }
    var staticIconOffset by remember { mutableStateOf(Offset.Zero) }
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    // Drives the alpha of the small star over the avatar; the keyframes in the tap handler take it
    // from 0 to 1 and back to 0.
    val animatableStar = remember { Animatable(0f) }
    var shakeIt by remember { mutableStateOf(false) }
    var showIcon by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(28.dp))
            .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                GLAvatar(weightInfo.avatarUrl.toString(),
                    modifier = Modifier
                        .size(50.dp)
                        .onGloballyPositioned { coordinates ->
                            val iconSize = with(density) { 4.dp.toPx() }
                            staticIconOffset = Offset(
                                coordinates.positionInRoot().x + coordinates.size.width / 2,
                                coordinates.positionInRoot().y - iconSize
                            )
                        }
                )

                // Shown only on another user's card, and only after the first tap sets showIcon.
                // From then on it stays composed and sits at alpha 0 between taps.
                if (!isMe && showIcon) {
                    GLResImage(
                        R.mipmap.ic_pk_encourage_star,
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.TopCenter)
                            .offset(y = (-12).dp)
                            .alpha(animatableStar.value)
                            .shake(shakeIt),
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            Box(modifier = Modifier
                .weight(1f)
                .heightIn(min = 56.dp)) {

                Column(modifier = Modifier.align(Alignment.CenterStart)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "${weightInfo.username}",
                            color = colorGLBlack,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W600
                        )
                        if (isWinner) {
                            Spacer(modifier = Modifier.width(2.dp))
                            GLResImage(
                                R.mipmap.ic_pk_win,
                                modifier = Modifier
                                    .width(32.dp)
                                    .height(16.dp)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(3.dp))

                    // Full opacity only while the record is today's and not yet checked in; any
                    // other state dims the row to half.
                    Row(
                        modifier = Modifier
                            .alpha(if (today && !isClocked) 1f else 0.5f)
                            .then(
                                if (!disabled && today && !isClocked) {
                                    if (isMe) {
                                        Modifier.glScaleClick {
                                            homeModel.setPageIndex(0)
                                        }
                                    } else if (!isReminded) {
                                        Modifier.glScaleClick {
                                            // 提醒对方打卡
                                            viewModel.pushClockIn("${F.user.userId}", pkRoomId) {
                                                // The row stays clickable until pushClockIn
                                                // invokes this callback.
                                                isReminded = true
                                            }
                                        }
                                    } else {
                                        Modifier
                                    }
                                } else {
                                    Modifier
                                }
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        GLResImage(
                            if (isClocked) R.mipmap.ic_pk_check_in_on else R.mipmap.ic_pk_check_in_off,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        // Checked in comes first. For today, the text is go-check-in for one's own
                        // card, otherwise the reminded text or the remind prompt. Other days show
                        // the plain not-checked-in text.
                        val statusText = if (isClocked) {
                            stringResource(R.string.pk_checked_in)
                        } else if (today) {
                            if (isMe) {
                                stringResource(R.string.pk_not_recorded_today_go_check_in)
                            } else if (isReminded) {
                                "今日未记录 已提醒"
                            } else {
                                stringResource(R.string.pk_not_recorded_today_remind)
                            }
                        } else {
                            stringResource(R.string.pk_not_checked_in)
                        }
                        Text(
                            text = statusText,
                            color = colorGLGrey,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W500
                        )
                        // The arrow uses the same today-and-not-checked-in test as the row's full
                        // opacity.
                        if (today && !isClocked) {
                            GLResImage(
                                R.mipmap.ic_pk_right_arrow,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }
            }

            // 禁用或自己时不可鼓励
            Box(
                Modifier
                    .width(68.dp)
                    .height(36.dp)
                    .then(
                        if (!disabled && !isMe) {
                            // Position tracking and the click are attached only to an enabled card
                            // of another user; otherwise originStar stays Offset.Zero.
                            Modifier
                                .onGloballyPositioned {
                                    if (!isMe) originStar = Offset(
                                        it.positionInRoot().x + it.size.width / 2,
                                        it.positionInRoot().y + it.size.height / 2
                                    )
                                }
                                .glScaleClick {
                                    // 效果1 跳动
                                    shakeIt = !shakeIt
                                    // 效果2 星星飞舞
                                    coroutineScope.launch {
                                        // Makes the avatar star visible from the first tap on;
                                        // nothing here sets it back to false, and it only fades.
                                        showIcon = true
                                        // animateTo suspends until the 1500 ms keyframes finish,
                                        // so encourage is sent only after the star animation.
                                        // A newer tap restarts the same Animatable, which cancels
                                        // the earlier run before its request, so rapid taps send
                                        // one request.
                                        animatableStar.animateTo(
                                            1f,
                                            animationSpec = keyframes {
                                                // 1500 ms in total: the star fades in over the first
                                                // 750 ms and out over the next 750. Afterwards,
                                                // encourage is sent for this record's user, room and
                                                // weightDate, using 0 when the date doesn't parse.
                                                // On success, stars fly from the box to the avatar
                                                // and the local count goes up by one.
                                                durationMillis = 1500
                                                0f.at(0)
                                                1f.at(750)
                                                0f.at(1500)
                                            }
                                        )
                                        // 效果3 总鼓励次数+1
                                        viewModel.encourage(
                                            weightInfo.userId ?: "",
                                            pkRoomId,
                                            weightInfo.weightDate?.toLongOrNull() ?: 0L,
                                            onSuccess = {
                                                onGesture(originStar, staticIconOffset)
                                                encourageCount++
                                            }
                                        )
                                    }
                                }
                        } else {
                            Modifier
                        }
                    )
                    .background(
                        if (isMe) Color.Transparent else colorGLGrey.copy(0.1f), RoundedCornerShape(20.dp)
                    )
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    GLResImage(
                        resId = R.mipmap.ic_encourage,
                        modifier = Modifier.size(22.dp),
                        color = colorGLGrey
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // Shows the local count, which goes up on success and is reset whenever
                    // encourageNums changes.
                    Text(text = "+$encourageCount",
                        color = colorGLGrey,
                        fontSize = 14.sp,
                        fontFamily = fontRoundedHeavy)
                }
            }
        }

        Spacer(modifier = Modifier.height(5.dp))
        GLDivider()
        Spacer(modifier = Modifier.height(5.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Morning and evening weights are formatted by kg2UnitWithName, or shown as "-" when
            // missing or non-numeric. The change text is shown as given.
            PkWeightColumn(
                weightInfo.morningWeight?.toDoubleOrNull()?.let { kg2UnitWithName(it) } ?: "-",
                stringResource(R.string.morning),
                Modifier.weight(1f)
            )
            PkWeightColumn(
                weightInfo.nightWeight?.toDoubleOrNull()?.let { kg2UnitWithName(it) } ?: "-",
                stringResource(R.string.evening),
                Modifier.weight(1f)
            )
            PkWeightColumn(
                weightInfo.changeString ?: "-",
                stringResource(R.string.change),
                Modifier.weight(1f)
            )
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The day's score with a plus sign; a null score shows +0.
                Text(
                    text = "+${weightInfo.weightScore ?: 0}",
                    color = colorGLGreen,
                    fontSize = 18.sp,
                    fontFamily = fontRoundedHeavy
                )
            }
        }
    }
}

// Talk cell of the PK in-progress screen: draws the title, a tappable card with
// the message icon and avatar, and either the talk's content or an empty-state hint.
@Composable
fun PkTalkCell(record: PkTalkRecord?, onClick: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.pk_talk_title),
            modifier = Modifier
                .padding(start = 16.dp)
                .align(Alignment.Start),
            color = Color(0xFF7F7F7F),
            fontSize = 15.sp,
            fontWeight = FontWeight.W600
        )
        //spacer
        Spacer(Modifier.height(8.dp))
        // The whole 150 dp card is one tap target for onClick; the caller's handler checks for a
        // missing room id.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .glScaleClick { onClick() }
                .background(
                    color = Color(0xFFFBFBFB),
                    shape = RoundedCornerShape(30.dp)
                )
                .border(3.dp, Color.White, RoundedCornerShape(30.dp))
        ) {
            //talk message
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 16.dp, end = 16.dp)
                    .width(42.dp)
                    .height(32.dp)
                    .background(
                        color = Color(0xFF89ADBE),
                        shape = RoundedCornerShape(16.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                GLResImage(R.mipmap.ic_talk_message, modifier = Modifier.size(28.dp))
            }
            //talk avatar
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 12.dp, bottom = 16.dp)
                    .size(56.dp)
            ) {
                // A null record or an empty avatar URL falls back to the default talk image.
                if (!TextUtils.isEmpty(record?.avatarUrl)) {
                    GLAvatar(record?.avatarUrl ?: "", modifier = Modifier.fillMaxSize())
                } else {
                    GLResImage(R.mipmap.ic_talk_default, modifier = Modifier.fillMaxSize())
                }
            }
            //talk content
            Box(
                Modifier
                    .fillMaxHeight()
                    .padding(start = 16.dp, top = 16.dp, end = 74.dp, bottom = 16.dp)
            ) {
                // Content is shown only for a record with non-empty text; otherwise the
                // empty-state tips appear. The 74 dp end padding of this area leaves room for the
                // 56 dp avatar and its 12 dp margin.
                if (record != null && record.content.isNotEmpty()) {
                    Box(
                        Modifier.fillMaxSize()
                            .background(
                                color = Color(0xFFF1F7F7),
                                shape = RoundedCornerShape(20.dp)
                            )
                            .padding(12.dp)
                    ) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Up to three lines, then an ellipsis. SpaceBetween pushes the time
                            // row to the bottom of the bubble.
                            Text(
                                text = record.content,
                                color = colorGLBlack,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                            )
                            // The record's createTime, formatted by toSmartTimeText on a single
                            // line.
                            Text(
                                text = record.createTime.toSmartTimeText(),
                                color = colorGLGrey,
                                fontSize = 12.sp,
                                maxLines = 1
                            )
                        }
                    }

                } else {
                    Box(
                        Modifier.fillMaxSize()
                            .background(
                                color = Color(0xFFDDDDDD).copy(alpha = 0.2f),
                                shape = RoundedCornerShape(20.dp)
                            ), contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(
                                R.string.pk_talk_empty_tips
                            ),
                            color = Color(0xFF393A3C).copy(alpha = 0.3f),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a value over a label. The value stays on one line and steps its font down from 16 sp to as
 * low as 10 sp to fit the width the caller gives, so long unit strings shrink instead of wrapping.
 */
@Composable
fun PkWeightColumn(
    title: String,
    subTitle: String,
    modifier: Modifier
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BasicText(
            text = title,
            style = TextStyle(
                color = colorResource(id = R.color.gl_black),
                fontSize = 16.sp,
                fontFamily = fontRoundedHeavy
            ),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 10.sp,
                maxFontSize = 16.sp,
            )
        )
        Spacer(modifier = Modifier.height(1.dp))
        Text(
            text = subTitle,
            color = colorGLGrey,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600
        )
    }
}

// --- helpers used by PkInProgressView ---

private fun getRoomLoading(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the pull-to-refresh flag. onRoomLoad sets it at the start and clears it when the weight
 * list arrives or when there is no room id.
 */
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
    val w = wStr.toDoubleOrNull() ?: 0.0
    val symbol = weight?.symbol
    return when (symbol) {
        "1" -> -w // 减重
        "2" -> w  // 增重
        else -> 0.0 // 其他无加减
    }
}


/**
 * Launches eight particles from source to target, each in its own child coroutine so they fly
 * together, staggered by 50 ms per index in animateStar. With 800 ms flights, the last particle
 * lands 350 + 800 = 1150 ms after launch. Only the target is checked for Offset.Zero; the start
 * point is used as given.
 */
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

    // Each particle takes a random one of these five tints.
    val colors = listOf(
        Color(0xFFFFD700), Color(0xFFFF69B4), Color(0xFF00BFFF),
        Color(0xFF32CD32), Color(0xFFFFA500)
    )
    // The outer coroutine only spawns the children; cancelling scope stops all of them together.
    scope.launch {
        repeat(8) { i ->
            val particle = StarParticle(source, target, colors.random())
            stars += particle
            launch { animateStar(particle, i, stars) }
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

    // Turns the pull-to-refresh indicator on before any request starts.
    setRoomLoading(isRoomLoadingState, true)

    // Called from a non-suspending function, so nothing here waits for it. The loading flag
    // follows only the weight-list request below.
    PKLocalStore.updateFromServer()

    // The latest talk reloads on its own and doesn't affect the loading flag.
    pkRoom?.pkRoomId?.let { id ->
        pkViewModel.loadLatestTalk(id)
    }

    // When an id exists, only the list callback clears the flag. With no room or id, the elvis
    // branch clears it at once.
    pkRoom?.pkRoomId?.let { id ->
        // 权重数据在回调中写入
        pkViewModel.listPkRoomBothWeight(id) { successData ->
            val rawList = successData.pkRoomBothWeightList
            setWeightItems(pkRoomWeightList, rawList)
            setRoomLoading(isRoomLoadingState, false)
        }

    } ?: setRoomLoading(isRoomLoadingState, false)
}

/**
 * Guards, in order: already sent for this day or PK ended, no user id, no record for the day, and
 * a weightDate that isn't a number. Any of them ends the call with no effect. currentLocalUser
 * receives the right-side opponent from pkInProgressContent, so userId is the id of the user being
 * encouraged.
 */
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

    val timeKey = currentRoundData.weightDate?.toLongOrNull() ?: return

    // Marks the day as sent and launches the stars before the request, so the effect plays on the
    // first tap whatever the response. A second tap on the same day stops at the first guard.
    setSent(true)
    launchStarAnimation(scope, starList, startOffset, targetOffset)

    // With no room, the request uses "0" as the room id.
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
                        // Rounds are matched by the weightDate string. The opponent's
                        // encourageNums goes up by one, with a missing or non-numeric count
                        // treated as 0. A round without opponentWeight stays as it was, because
                        // the safe-call copy yields null.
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
        // Replaces the shared list, which changes encourageNums on the opponent's FriendFeed card
        // and resets that card's local count from the new value.
        setList(updatedList)
    }
}

/**
 * Dismisses the sheet first, then asks the view model to cancel the room with the disband-success
 * string. An empty id is sent when the room is null.
 */
private fun onDisbandConfirmed(
        dialog: GlobalDialogItem?,
        viewModel: PkViewModel,
        room: PkRoom?
) {
    GlobalDialog.dismiss(dialog)
    viewModel.cancelPkRoom(room?.pkRoomId ?: "", R.string.disband_success)
}

/**
 * Waits index × 50 ms, animates progress to 1 over 800 ms, then removes the particle so the
 * overlay stops drawing it. Example: index 3 starts after 150 ms and is removed about 950 ms after
 * launch.
 */
private suspend fun animateStar(star: StarParticle, index: Int, stars: SnapshotStateList<StarParticle>) {
    star.animatable.animateTo(
        targetValue = 1f,
        animationSpec = tween(800, delayMillis = index * 50)
    )
    stars.remove(star)
}

/**
 * Writes the weight list for onEncourageClick's callback and for onRoomLoad. Any write recomputes
 * every per-day value in PkInProgressView.
 */
internal fun setWeightItems(weightItems: MutableState<List<PkRoomBothWeightItem>>, value: List<PkRoomBothWeightItem>) {
    weightItems.value = value
}
