/*
 * Shows the chat screen for one PK room. The message list comes from PkTalkViewModel as collected
 * state and is drawn in a LazyColumn; when the list is empty and no load is running, a looping
 * Lottie animation with a tip is shown instead. Three LaunchedEffects drive the data: one runs a
 * refresh load for the room, one scrolls to the newest item when the last message changes, and one
 * asks for older pages as the list nears the top. Tapping one of your own bubbles highlights it
 * and opens a global bottom-sheet delete confirmation. The input row is left out when readOnly is
 * set.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.glShadow
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.component.GLMessageBubble
import emmo.golite.app.ui.theme.colorGLBlack30
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLMessageTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.PkTalkViewModel
import emmo.golite.base.extensions.toSmartTimeText
import emmo.golite.base.view.CustomBottomSheet

/**
 * pkRoomId keys the first load and is passed to every load and send call. readOnly only hides the
 * input row; tapping your own bubbles still offers deletion.
 */
@Composable
fun PkTalkScreen(
    pkRoomId: String,
    readOnly: Boolean = false,
    viewModel: PkTalkViewModel = viewModel()
) {
    // In inspection mode a fresh NavController is remembered, so previews do not depend on
    // LocalNavController.
    val controller = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // The screen recomposes each time the view model emits a new message list.
    val messages by viewModel.messages.collectAsState()
    // The LazyColumn, the auto-scroll effect and the top-detection effect all share this one list
    // state.
    val listState = rememberLazyListState()

    // 当前输入的文本
    var inputText by remember { mutableStateOf("") }
    // 当前选中的消息 ID（用于高亮气泡）
    var selectedMessageId by remember { mutableStateOf<String?>(null) }

    // 初始化加载消息
    LaunchedEffect(pkRoomId) {
        // Keyed on pkRoomId, so changing the room restarts the effect and loads the first page
        // again with isRefresh = true.
        viewModel.loadMessages(pkRoomId, isRefresh = true)
    }

    // 上次记录的最后一条消息 ID
    var lastMessageId by remember { mutableStateOf<String?>(null) }

    // 自动滚动到底部
    LaunchedEffect(messages.size) {
        // The effect reruns only when the count changes. Comparing the last ID tells appended
        // messages apart from prepended history. With 20 messages ending in "m20", a prepended
        // page of 20 gives size 40 with "m20" still last, so there is no jump. Sending one message
        // gives size 21 ending in "m21", so the list scrolls to index 20.
        val currentLastMessageId = messages.lastOrNull()?.id
        if (messages.isNotEmpty() && currentLastMessageId != lastMessageId) {
            listState.scrollToItem(messages.size - 1)
        }
        // The ID is recorded even when no scroll happens, so the next change is compared against
        // the current tail.
        lastMessageId = currentLastMessageId
    }

    // 监听滚动到顶部
    LaunchedEffect(listState) {
        // snapshotFlow emits only when firstVisibleItemIndex changes. The threshold of 2 starts
        // loading a few rows before the very top. The isLoading and hasMore checks stop repeat
        // requests while a page is in flight or when no more pages exist.
        snapshotFlow { listState.firstVisibleItemIndex }
            .collect { firstVisibleItemIndex ->
                // 当滚动到顶部（firstVisibleItemIndex <= 2）时，加载更多历史消息
                if (firstVisibleItemIndex <= 2 && !viewModel.isLoading && viewModel.hasMore) {
                    // isRefresh = false asks the view model for the next page of older history
                    // rather than a reload.
                    viewModel.loadMessages(pkRoomId, isRefresh = false)
                }
            }
    }

    GLBackground(
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            // 标题栏
            GLTitleBar(
                style = BackIconStyle.Back,
                title = stringResource(R.string.pk_talk_title),
                onBack = { controller.popBackStack() }
            )

            // 消息列表
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The empty state needs both an empty list and no load in progress, so a first
                // load still running shows the list branch instead of the tips.
                if (messages.isEmpty() && !viewModel.isLoading) {
                    // 空状态
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The animation loops forever through IterateForever, with progress
                            // fed from the animated state.
                            val composition by rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.self_talk_anim))
                            val progress by animateLottieCompositionAsState(
                                composition = composition,
                                iterations = LottieConstants.IterateForever
                            )
                            LottieAnimation(
                                composition = composition,
                                progress = { progress },
                                modifier = Modifier.size(110.dp),
                            )
                            Text(
                                text = stringResource(R.string.pk_talk_empty_tips),
                                fontSize = 14.sp,
                                fontFamily = fontRoundedMedium,
                                color = colorGLBlack30,
                                textAlign = TextAlign.Center,
                                lineHeight = 18.sp
                            )
                        }
                    }
                } else {
                    // The 16dp bottom padding keeps the last bubble clear of the input row.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 16.dp)
                    ) {
                        // 加载更多指示器
                        if (viewModel.isLoading) {
                            // While isLoading is true, an extra item with empty content comes
                            // before the messages.
                            item {
                            }
                        }

                        // Keying by message ID keeps item identity stable when older pages are
                        // prepended. LazyColumn requires these keys to be unique.
                        items(messages, key = { it.id }) { message ->
                            val isSelf = message.userId == F.user.userId

                            // isSelf sets the bubble side through fromEmmo and decides whether a
                            // tap offers deletion. For own messages without an avatarUrl, the
                            // photo falls back to F.user.safeUserAvatar(); for others it stays
                            // null. Width is capped at 250dp, and a border marks the selected
                            // message.
                            GLMessageBubble(
                                text = message.content,
                                time = message.createTime.toSmartTimeText(),
                                fromEmmo = isSelf,
                                photoUrl = message.avatarUrl ?: if (isSelf) F.user.safeUserAvatar() else null,
                                bordered = message.id == selectedMessageId,
                                modifier = Modifier.widthIn(max = 250.dp),
                                onClick = {
                                    if (isSelf) {
                                        // The highlight is set before the sheet opens, and every
                                        // dismiss path below clears it again.
                                        selectedMessageId = message.id
                                        // dialogItem is declared before show() returns so the
                                        // callbacks inside can refer to it. By the time a user
                                        // dismisses the sheet, it holds the item that show()
                                        // returned.
                                        var dialogItem: GlobalDialogItem? = null
                                        dialogItem = GlobalDialog.show { visible ->
                                            CustomBottomSheet(
                                                show = visible,
                                                onDismiss = {
                                                    selectedMessageId = null
                                                    GlobalDialog.dismiss(dialogItem)
                                                }
                                            ) {
                                                // Close and confirm both clear the highlight and
                                                // dismiss the sheet. Only confirm then calls
                                                // deleteMessage, with the ID captured for this
                                                // bubble.
                                                BottomConfirmDialog(
                                                    title = stringResource(R.string.pk_talk_delete_confirm_title),
                                                    message = stringResource(R.string.pk_talk_delete_confirm_content),
                                                    noText = stringResource(R.string.cancel),
                                                    yesText = stringResource(R.string.delete),
                                                    onClose = {
                                                        selectedMessageId = null
                                                        GlobalDialog.dismiss(dialogItem)
                                                    },
                                                    onConfirm = {
                                                        selectedMessageId = null
                                                        GlobalDialog.dismiss(dialogItem)
                                                        viewModel.deleteMessage(message.id)
                                                    }
                                                )
                                            }
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }

            // 输入栏
            if (!readOnly) {
                // Modifier order matters here. The outer padding, navigation-bar padding and
                // imePadding come first, so the row rises above the keyboard. The shadow and white
                // background are applied after them, so they cover only the inner pill. A 250dp
                // corner radius is larger than the row height, which gives fully rounded ends.
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, bottom = 12.dp)
                        .navigationBarsPadding()
                        .imePadding()
                        .fillMaxWidth()
                        .glShadow(RoundedCornerShape(250.dp))
                        .background(Color.White, RoundedCornerShape(250.dp)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 输入为空时点击发送会触发提示
                    var shakeInput by remember { mutableStateOf(false) }
                    // shakeInput drives isError. onShake sets it back to false, so the next empty
                    // send can trigger the effect again.
                    GLMessageTextField(
                        value = inputText,
                        onValueChange = { inputText = it },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp),
                        placeholder = stringResource(R.string.selftalk_input_hint),
                        isError = shakeInput,
                        onShake = { shakeInput = false }
                    )
                    GLResImage(
                        R.mipmap.ic_talk_send,
                        Modifier
                            .padding(end = 6.dp)
                            .size(38.dp)
                            .glScaleClick {
                                // Only a zero-length input counts as empty here; text made only of
                                // spaces is passed on to sendMessage.
                                if (inputText.isEmpty()) {
                                    shakeInput = true
                                } else {
                                    // The input is cleared only when the view model calls this
                                    // callback; if it is never called, the typed text stays in
                                    // place.
                                    viewModel.sendMessage(pkRoomId, inputText) {
                                        inputText = ""
                                    }
                                }
                            }
                    )
                }
            }
        }
    }
}

/**
 * The preview uses the default view model and the remembered NavController from inspection mode.
 */
@Preview
@Composable
fun PkTalkScreenPreview() {
    PkTalkScreen(pkRoomId = "", readOnly = false)
}
