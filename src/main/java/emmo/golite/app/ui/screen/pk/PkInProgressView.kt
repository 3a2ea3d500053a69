package emmo.golite.app.ui.screen.pk

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkHistoryItem
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.entity.net.result.PkRoomWeight
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.utils.pk.WeightUploadUtils
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.toMills
import emmo.golite.base.extensions.toYmd

@Composable
fun PkInProgressView(viewModel: PkViewModel, isDetailMode: Boolean = false, pkData: PkHistoryItem? = null) {
    // Debug mode: mock PK data
    val isDebugMode = LocalInspectionMode.current
    val navController = if (isDebugMode) rememberNavController() else LocalNavController.current

    val pkResultState = PKLocalStore.pkResultFlow.collectAsState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // Pull-to-refresh state
    val isRefresh = remember { mutableStateOf(false) }

    // Daily weight records of both sides
    val realPkHistory = remember { mutableStateOf<List<PkRoomBothWeightItem>>(emptyList()) }

    // The preview keeps its own date; otherwise the view model's selected date is used
    val currentSelectedDate = if (isDebugMode) {
        val dbgState = remember { mutableStateOf(System.currentTimeMillis()) }
        dbgState.value
    } else {
        viewModel.selectedDate
    }

    // Derive PK data from state
    val result = pkResultState.value

    // In detail mode pkData takes precedence over the live PK result.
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
        } else result?.pkTotalMsg?.selfUser
    }

    val opponentUser = remember(pkData, result) {
        if (pkData != null) {
            // History detail mode: the opponent is the other side of the result
            val isWinnerSelf = pkData.winnerUserId == F.user.userId
            User(
                userId = if (isWinnerSelf) pkData.loserUserId else pkData.winnerUserId,
                username = if (isWinnerSelf) pkData.loserUsername else pkData.winnerUsername,
                avatarUrl = if (isWinnerSelf) pkData.loserAvatarUrl else pkData.winnerAvatarUrl
            )
        } else result?.pkTotalMsg?.opponentUser
    }

    val todayTimestamp = System.currentTimeMillis()
    val startTimeStampStr = pkRoom?.startDate ?: ""
    val endTimeStampStr = pkRoom?.endDate ?: ""

    // An empty or non-numeric start date falls back to 0L. A missing end date does the same on the
    // next line.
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

            // Dates are compared as toYmd() values, so only the calendar day matters, not the time
            // of day.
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
        // If several entries fall on the same calendar day, the first one in the list is used.
        realPkHistory.value.firstOrNull { item ->
            val itemDateStr = item.weightDate?.toLongOrNull()?.toMills()?.toYmd()
            itemDateStr == targetDateStr
        }
    }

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
        // A missing or non-numeric score counts as 0, so such days do not break the sum.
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
        fun calculateSubWeight(weight: PkRoomWeight?): Double {
            // weightStep is read as "current/target". For example "3/5" adds 2.0, "6/5" is clamped
            // to 0.0, and a missing or non-positive target adds 0.0.
            val parts = weight?.weightStep?.split("/") ?: return 0.0
            val current = parts.getOrNull(0)?.trim()?.toDoubleOrNull() ?: 0.0
            val target = parts.getOrNull(1)?.trim()?.toDoubleOrNull() ?: 0.0
            if (target <= 0.0) return 0.0
            return (target - current).coerceAtLeast(0.0)
        }
        // Each day up to and including the selected one contributes its own difference, and the
        // sum is the total.
        val myselfSubTotal = filtered.sumOf { calculateSubWeight(it.myselfWeight) }
        val opponentSubTotal = filtered.sumOf { calculateSubWeight(it.opponentWeight) }
        Pair(myselfSubTotal, opponentSubTotal)
    }

    // Initial load of the latest talk and the daily weights
    LaunchedEffect(Unit) {
        val pkRoomId = pkRoom?.pkRoomId
        if (pkRoomId != null) {
            viewModel.loadLatestTalk(pkRoomId)
            viewModel.listPkRoomBothWeight(pkRoomId) { result ->
                realPkHistory.value = result.pkRoomBothWeightList

                // Jump to the latest day with data, but only while today is selected
                val list = result.pkRoomBothWeightList
                // This takes the last entry in list order that has a weight for either side.
                // Entries where both sides are null are skipped.
                val lastWithValidData = list.lastOrNull { item ->
                    item.myselfWeight != null || item.opponentWeight != null
                }
                lastWithValidData?.weightDate?.toLongOrNull()?.let { dateValue ->
                    val lastWeightDate = dateValue
                    if (viewModel.selectedDate.toYmd() == System.currentTimeMillis().toYmd()) {
                        // weightDate is in seconds and selectedDate in milliseconds, hence the *
                        // 1000. The jump happens only while the selected calendar day is today, so
                        // a day the user picked is not overridden.
                        viewModel.selectedDate = lastWeightDate * 1000L
                    }
                }
            }
        }
    }

    // Reload whenever a new weight has been uploaded
    LaunchedEffect(Unit) {
        // collect() on this event flow does not return while the view is composed, so it needs its
        // own effect; inside the first effect it would hold up the initial load.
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

    // Each StarParticle drives its own progress through its animatable, and the overlay below
    // redraws from that value.
    val demoStars = remember { mutableStateListOf<StarParticle>() }

    // Root position of the container, used to turn root coordinates into local ones
    var containerOffset by remember {
        mutableStateOf(Offset.Zero)
    }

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
            PkTopBar(
                isDetailMode = isDetailMode,
                selectedDateTimeStamp = currentSelectedDate,
                onBackToToday = {
                    viewModel.selectedDate = System.currentTimeMillis()
                    Log.d("PkInProgressView", "Back to today: ${viewModel.selectedDate}")
                }
            )

            PullToRefreshBox(
                isRefreshing = isRefresh.value,
                onRefresh = {
                    val pkRoomId = pkRoom?.pkRoomId
                    if (pkRoomId != null) {
                        viewModel.loadLatestTalk(pkRoomId)
                        viewModel.listPkRoomBothWeight(pkRoomId) { result ->
                            realPkHistory.value = result.pkRoomBothWeightList
                            // The refresh indicator is cleared only when the weight list returns.
                            isRefresh.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxSize()
            ) {
                val scrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(top = 0.dp)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Both players with their accumulated scores
                    VibeRewardsLeaderboard(
                        pkRoom = pkRoom,
                        selfUser = selfUser,
                        opponentUser = opponentUser,
                        selfScore = cumulSelfScore,
                        opponentScore = cumulOpponentScore,
                        selfWeightStep = if (isDebugMode) "3" else currentWeight?.myselfWeight?.weightStep,
                        opponentWeightStep = currentWeight?.opponentWeight?.weightStep,
                        isDebugMode = isDebugMode
                    )
                }
            }
        }

        // Overlay for the flying star particles
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(99f),
            contentAlignment = Alignment.TopStart
        ) {
            demoStars.forEach { star ->
                val progress = star.animatable.value

                val startX = star.startPos.x
                val startY = star.startPos.y
                val targetX = star.targetPos.x
                val targetY = star.targetPos.y

                // Linear path with an upward arc
                val x = startX + (targetX - startX) * progress
                // y grows downward, so the negative term lifts the star. The lift peaks at
                // progress 0.5 as -400 × 0.25 = -100 px and is 0 at both ends.
                val y: Float =
                    (startY + (targetY - startY) * progress + (-400 * progress * (1 - progress)))

                // Stars grow while flying
                val dotSize = (8 + 8 * progress).dp

                val halfSize = dotSize / 2
                // Density converts the dp half-size into pixels, so it matches the pixel
                // positions.
                val centerOffsetPx = with(density) { halfSize.toPx() }

                // Center the star on its point, relative to the container
                val finalX = x - containerOffset.x - centerOffsetPx
                val finalY = y - containerOffset.y - centerOffsetPx

                GLResImage(
                    R.mipmap.ic_pk_encourage_star,
                    Modifier
                        .size(dotSize)
                        .offset { IntOffset(finalX.toInt(), finalY.toInt()) }
                        .rotate(progress * 360f),
                    tint = star.color
                )
            }
        }
    }
}
