/*
 * Shows the waiting screen for a PK room, reading the room from PKLocalStore's result flow, or
 * using a fixed sample room in preview. A countdown to the room's expiration ticks once a second
 * and feeds the card's "expires after" text. When it reaches zero outside preview, it asks
 * PKLocalStore to refresh from the server. The same PkWaitingCard is drawn twice in one Box: the
 * lower copy, without share or copy controls, is recorded into a graphics layer, and the upper
 * copy's share button passes that layer to captureScreenShot. Opponent info is requested whenever
 * the room id changes, and the cancel and details buttons lead to viewModel.deletePkRoom and the
 * PkDetail route.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLGrey
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.ClipUtils
import emmo.golite.app.utils.pk.PKLocalStore
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.OpponentInfoDialog
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.toHhMmSs
import emmo.golite.base.extensions.toMills
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.CustomCenterDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds a bare PkViewModel for the preview. PkWaitingMatchView detects inspection mode itself and
 * swaps in a sample room and a locally remembered NavController.
 */
@Preview(showSystemUi = true)
@Composable
fun PkWaitingMatchViewPreview(){
    val viewModel = PkViewModel()
    PkWaitingMatchView(viewModel)
}


@Composable
fun PkWaitingMatchView(viewModel: PkViewModel) {
    // Inspection mode drives three choices below: the NavController source, the sample PkRoom, and
    // whether a finished countdown calls the server.
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    val pkResult by PKLocalStore.pkResultFlow.collectAsState()

    // Falls back to a default PkRoom when the store has no result, no total message or no room, so
    // the rest of the screen always has a non-null room to read.
    val pkRoom = when {
        isPreview -> PkRoom(
            pkName = "Test PK",
            penalties = "跑10圈跑10圈跑10圈跑10圈跑10圈跑10圈跑10圈",
            startDate = System.currentTimeMillis().toString(),
            durationDays = "21",
            joinCode = "123456",
            expirationTime = (System.currentTimeMillis() / 1000).toString()
        )
        else -> pkResult?.pkTotalMsg?.pkRoom ?: PkRoom()
    }

    // expirationTime is a string of seconds converted by toMills. If it is not a number, endTimeMs
    // becomes 0, the countdown starts at 0 and the ticking effect returns at once.
    val endTimeSec = pkRoom.expirationTime.toLongOrNull()
    val endTimeMs = endTimeSec?.toMills() ?: 0L

    // Keyed on endTimeMs, so a new expiration resets the state. Example: with endTimeMs 90,000 ms
    // ahead of now, the card starts at 90,000. For a room already past expiration, coerceAtLeast
    // keeps the value at 0 instead of going negative.
    val countdown = remember(endTimeMs) {
        mutableStateOf(
            (endTimeMs - System.currentTimeMillis()).coerceAtLeast(0L)
        )
    }

    // Runs again only when the room id changes. It is skipped for the default room's id when empty
    // and for logged-out users. Only the first user in a non-empty result is shown; an empty list
    // shows no dialog.
    LaunchedEffect(pkRoom.pkRoomId) {
        if (pkRoom.pkRoomId.isNotEmpty() && F.isLogin()){
            viewModel.getOpponentInfo(pkRoomId = pkRoom.pkRoomId){
                if (it.isNotEmpty()){
                    val user = it.first()
                    // Declared as a nullable var before assignment so the dialog's dismiss lambdas
                    // can refer to the item that GlobalDialog.show returns. The safe call covers a
                    // dismiss that fires before the assignment.
                    var dialog: GlobalDialogItem? = null
                    dialog = GlobalDialog.show { visible ->
                        CustomCenterDialog(
                            show = visible,
                            onDismiss = {
                                dialog?.dismiss()
                            },
                            false
                        ){
                            OpponentInfoDialog(
                                user,
                                pkRoom,
                                onDismiss = {
                                    dialog?.dismiss()
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    // 每秒刷新，直到 0，再刷新一次服务器
    LaunchedEffect(endTimeMs) {
        // No valid expiration means nothing to count down, so no loop and no server refresh.
        if (endTimeMs <= 0L) return@LaunchedEffect
        // Remaining time is recomputed from the wall clock on every pass instead of subtracting
        // 1,000, so delay drift does not build up. Example: if a tick lands 1,020 ms later, the
        // value still matches the real time left.
        while (true) {
            delay(1000)
            val remain = (endTimeMs - System.currentTimeMillis()).coerceAtLeast(0L)
            countdown.value = remain
            // The server refresh happens once, and then the loop ends. In preview the loop keeps
            // ticking without calling the server.
            if (remain == 0L && !isPreview) {
                PKLocalStore.updateFromServer()
                break
            }
        }
    }

    // Holds the image produced by captureScreenShot from myCardLayer; it starts as null until a
    // share is triggered.
    val shareBitmapState = remember { mutableStateOf<ImageBitmap?>(null) }
    // Filled by the lower card's drawWithContent on every draw, so it always holds the latest
    // frame of that card.
    val myCardLayer = rememberGraphicsLayer()
    val coroutineScope = rememberCoroutineScope()

    GLBackground(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(bottom = 95.dp)
            .navigationBarsPadding()
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PkTopBar()
            Spacer(modifier = Modifier.height(30.dp))
            Text(
                text = stringResource(R.string.pk_detail_ticket),
                color = colorGLBlack,
                fontSize = 32.sp,
                fontFamily = fontRoundedHeavy,
                lineHeight = 32.sp,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.pk_waiting_friend),
                color = colorGLGrey,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                lineHeight = 16.sp,
            )
            Spacer(modifier = Modifier.height(12.dp))

            // 底层卡片录制到图层用于分享截图，上层卡片带分享按钮
            Box(
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                // Records the card's drawing into myCardLayer and then draws the layer, so the
                // card is both on screen and available for capture. Without drawLayer this copy
                // would not be drawn at all.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .drawWithContent {
                            myCardLayer.record { this@drawWithContent.drawContent() }
                            drawLayer(myCardLayer)
                        }
                ) {
                    // This copy hides the share icon and shows the plain invitation-code label, so
                    // the captured image has no share control and shows the plain label.
                    PkWaitingCard(
                        pkRoom = pkRoom,
                        remainingMillis = countdown.value,
                        showShare = false,
                        showCopyCode = false
                    )
                }

                // Drawn after the recorded copy in the same Box, so it sits on top of it. It
                // carries the share icon and the copy-code label.
                PkWaitingCard(
                    pkRoom = pkRoom,
                    remainingMillis = countdown.value,
                    showShare = true,
                    showCopyCode = true,
                    onShareClick = {
                        coroutineScope.launch {
                            // Runs in the composition's remembered scope, so the capture is not
                            // tied to the click callback and is cancelled if the screen leaves
                            // composition.
                            captureScreenShot(myCardLayer, shareBitmapState)
                        }
                    })
            }
            Text(
                text = stringResource(R.string.pk_detail_invite_note),
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(top = 16.dp),
                color = colorGLGrey,
                fontSize = 13.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
            // Takes the leftover height of the Column, pushing the action row to the bottom of the
            // padded background.
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Cancelling takes two steps: a bottom sheet asks first, and only onConfirm calls
                // deletePkRoom, after closing the sheet. Closing the sheet or pressing close
                // leaves the room as it is.
                PkActionStrokeButton(
                    icon = R.mipmap.ic_cancel_pk,
                    text = stringResource(R.string.pk_detail_cancel),
                    onClick = {
                        var dialog : GlobalDialogItem? = null
                        dialog = GlobalDialog.show { dialogVisible ->
                            CustomBottomSheet(
                                show = dialogVisible,
                                onDismiss = {
                                    GlobalDialog.dismiss(dialog)
                                }
                            ) {
                                BottomConfirmDialog(
                                    title = loadStringRes(R.string.confirm_cancel_pk_title),
                                    message = loadStringRes(R.string.confirm_cancel_pk_subtitle),
                                    onClose = {
                                        GlobalDialog.dismiss(dialog)
                                    },
                                    onConfirm = {
                                        GlobalDialog.dismiss(dialog)
                                        viewModel.deletePkRoom(pkRoom.pkRoomId)
                                    })
                            }
                        }
                    }
                )
                Spacer(Modifier.width(13.dp))
                // Passes the room and the owner info to PkDetail as fastjson strings, with mode
                // VIEW_ONLY. The owner info comes from the same store result as the room.
                BottomActionButton(
                    icon = R.mipmap.ic_pk_detail,
                    text = stringResource(R.string.pk_detail_view_details),
                    onClick = {
                        navController.navigate(
                            Screen.PkDetail.createRoute(
                                pkRoomJson = JSON.toJSONString(pkRoom),
                                mode = "VIEW_ONLY",
                                ownerUserInfoJson = JSON.toJSONString(pkResult?.pkTotalMsg?.ownerUserInfo)
                            )
                        )
                    }
                )
            }
        }
    }

    // Shown while viewModel.isDeleting is true, drawn outside the background so it covers the
    // whole screen. Dismissing it only clears the flag.
    LoadingDialog(
        visible = viewModel.isDeleting,
        message = stringResource(R.string.canceling),
        onDismissRequest = {
            viewModel.isDeleting = false
        }
    )

}

// 候选卡片（包含虚线框 + 标题/邀请码/分享 + 候选倒计时）
@Composable
fun PkWaitingCard(
    pkRoom: PkRoom,
    remainingMillis: Long,
    showShare: Boolean = true,
    showCopyCode: Boolean = true,
    onShareClick: () -> Unit = {}
) {
    // Draws the whole card inside a dashed border box using fixed yellow colours. The two flags
    // decide whether the card shows the share icon and which code label it shows.
    DashedBorderBox(
        backgroundColor = Color(0xFFFFEA94),
        borderColor = Color(0xFFFFD31E),
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // The share icon is added only when showShare is true and sits in the card's top-right
            // corner over the column content.
            if (showShare) {
                GLResImage(
                    resId = R.mipmap.ic_pk_share,
                    modifier = Modifier
                        .padding(top = 14.dp, end = 15.dp)
                        .size(32.dp)
                        .align(Alignment.TopEnd)
                        .glScaleClick(
                            onClick = { onShareClick() }
                        )
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(18.dp))
                Box {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Left slot: the current user's avatar, centred on a 95 dp decoration.
                        // Right slot: a second decoration with no avatar.
                        Box(modifier = Modifier.size(95.dp)) {
                            GLResImage(
                                resId = R.mipmap.ic_pk_avatar_decor_1,
                                modifier = Modifier.fillMaxSize()
                            )
                            GLAvatar(
                                avatarUrl = F.user.safeUserAvatar(),
                                modifier = Modifier
                                    .size(56.dp)
                                    .align(Alignment.Center)
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        Box(modifier = Modifier.size(95.dp)) {
                            GLResImage(
                                resId = R.mipmap.ic_pk_avatar_decor_2,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }

                    // Overlaid on the row, at the bottom centre between the two slots, 5 dp above
                    // the bottom edge.
                    GLResImage(
                        resId = R.mipmap.ic_pk_vs,
                        modifier = Modifier
                            .padding(bottom = 5.dp)
                            .width(51.dp)
                            .height(42.dp)
                            .align(Alignment.BottomCenter)
                    )
                }
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    GLResImage(resId = R.mipmap.ic_pk_title_decor, modifier = Modifier.size(24.dp))
                    // Width is capped at 220 dp so a long name does not push the side decorations
                    // off the card.
                    Text(
                        text = pkRoom.pkName,
                        modifier = Modifier.widthIn(max = 220.dp),
                        color = Color(0xFFB36200),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W800
                    )
                    GLResImage(resId = R.mipmap.ic_pk_title_decor, modifier = Modifier.size(24.dp))
                }
                Spacer(Modifier.height(4.dp))
                // startDate is parsed as a number and formatted by toYmdCN, then followed by the
                // start label. The preview feeds it System.currentTimeMillis.
                Text(
                    text = "${
                        pkRoom.startDate.toLong().toYmdCN()
                    }${stringResource(R.string.start)}",
                    color = Color(0xFFD39B3E),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = pkRoom.joinCode,
                    color = Color(0xFF573000),
                    fontFamily = fontRoundedHeavy,
                    fontSize = 54.sp,
                    lineHeight = 54.sp,
                )
                // The label switches between copy-code and invitation-code text, but the click
                // handler is attached in both cases. Tapping it puts joinCode on the clipboard and
                // shows a copied toast.
                Text(
                    text = stringResource(
                        if (showCopyCode) R.string.pk_detail_copy_code else R.string.invitation_code
                    ),
                    modifier = Modifier.glScaleClick(onClick = {
                        ClipUtils.putClip(F.app, pkRoom.joinCode)
                        GlobalTopToast.showMessage(loadStringRes(R.string.copied))
                    }),
                    color = Color(0xFFD39B3E),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W600,
                    textDecoration = TextDecoration.Underline,
                )
                Spacer(Modifier.height(14.dp))
                // remainingMillis comes from the parent's countdown, so this text updates every
                // second. toHhMmSs formats it into the expires-after string.
                var remain = remainingMillis.toHhMmSs()
                Text(
                    text = stringResource(R.string.pk_detail_expires_after, remain),
                    color = Color(0x80573000),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W500
                )
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
