/*
 * Renders the chat page for one AI-coach room, with a title bar, a scrolling list of messages and
 * an input bar. The screen collects the view model's flows as State, passes them down to the
 * content composables, and turns user actions into calls to sendUserMessage, stopStreaming,
 * renameRoom and deleteRoom. Several effects keep the list at its end: a one-time initial scroll
 * gated by a flag, a scroll on each new message once that flag is set, and continuous following
 * while a reply streams in. A message handed in on navigation is sent exactly once, after the room
 * has loaded. The screen owns the state for showing the menu and the rename dialog, and child
 * composables change it.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.db.AIChatMessage
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorDelete
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBarConfirmButton
import emmo.golite.app.view.GLDarkBackground
import emmo.golite.app.view.GLDropdownItemData
import emmo.golite.app.view.GLDropdownSection
import emmo.golite.app.view.GLMessageTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLStyleDropdownGroupedMenu
import emmo.golite.app.view.GLStyleDropdownListMenu
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.viewmodel.AIChatDetailViewModel
import emmo.golite.base.view.CustomBottomSheet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 房间内聊天页
 */
@Composable
fun AIChatDetailScreen(
    roomUuid: String,
    pendingMessage: String? = null,
    pendingDataRange: DataRange = DataRange.DAY,
) {
    // 预览模式下使用 mock controller
    val isInPreview = LocalInspectionMode.current
    // In inspection mode a locally remembered controller stands in for LocalNavController, so
    // previews can render and back actions have a target.
    val controller = if (isInPreview) rememberNavController() else LocalNavController.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions and re-entering this composable within that owner reuse the same loaded room
    // and message list.
    val viewModel = viewModel<AIChatDetailViewModel>()

    // Both flags are plain remember, so after a configuration change the menu and rename dialog
    // start closed again.
    val menuExpanded = remember { mutableStateOf(false) }
    val showRenameDialog = remember { mutableStateOf(false) }
    // The list state and the scope are hoisted here so that both the effects below and the send
    // callback in AIChatInputBar can drive the same list.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // ViewModel 状态
    val room = viewModel.room.collectAsState()
    // Every flow is exposed as State rather than as a value, so children that read .value
    // recompose on their own without this screen recomposing.
    val roomTitle = viewModel.roomTitle.collectAsState()
    val messages = viewModel.messages.collectAsState()
    val isStreaming = viewModel.isStreaming.collectAsState()
    val streamingText = viewModel.streamingText.collectAsState()
    // The uuid of the message currently being streamed, passed through to each message row.
    val streamingMessageUuid = viewModel.streamingMessageUuid.collectAsState()

    // 跟踪是否已经处理过 pendingMessage，避免重复发送
    val hasProcessedPendingMessage = rememberSaveable { mutableStateOf(false) }

    // 跟踪是否已经滚动到底部（用于初始加载）
    val hasScrolledToBottom = remember { mutableStateOf(false) }

    // 加载房间数据（预览模式下跳过）
    LaunchedEffect(roomUuid) {
        // Previews never touch the view model's data layer; in preview both loading and pending
        // sends are skipped.
        if (isInPreview) return@LaunchedEffect
        // The literal roomUuid "history" skips loadRoom, so room stays at whatever the view model
        // starts with and the pending-message effect cannot fire for it.
        if (roomUuid != "history") {
            viewModel.loadRoom(roomUuid)
        }
    }

    // 初始加载时，滚动到底部（瞬间滚动到最底部）
    LaunchedEffect(messages.value.size, hasScrolledToBottom.value) {
        // Runs on the first nonzero size while the flag is false. Setting the flag at the end
        // relaunches this effect because the flag is a key, and the relaunch exits immediately.
        if (messages.value.isNotEmpty() && !hasScrolledToBottom.value) {
            // 初始加载：瞬间滚动到最底部
            // 先滚动到一个较大的值，确保到达最底部（使用 scrollToItem，无动画）
            listState.scrollToItem(messages.value.size - 1, scrollOffset = 99999)
            // 延迟后再次确保滚动到最底部，确保所有内容都已加载
            delay(100)
            // The scroll is repeated after 100, 200 and 300 ms delays (600 ms in total) because
            // rows measured later can change the list's total height and leave the first jump
            // short of the end.
            listState.scrollToItem(messages.value.size - 1, scrollOffset = 99999)
            // 再等待一段时间，确保列表布局完成
            delay(200)
            listState.scrollToItem(messages.value.size - 1, scrollOffset = 99999)
            // 最后再次确保滚动到最底部
            delay(300)
            listState.scrollToItem(messages.value.size - 1, scrollOffset = 99999)
            // Only now does the new-message effect start scrolling; until then it sees false and
            // does nothing, so the two effects never race during the initial load.
            hasScrolledToBottom.value = true
        }
    }

    // 新消息到达时，如果初始滚动已完成，则滚动到底部
    LaunchedEffect(messages.value.size) {
        // Keyed on size alone, so it does not fire when the flag flips, only when the message
        // count later changes.
        if (messages.value.isNotEmpty() && hasScrolledToBottom.value) {
            // 新消息追加时滚动到底部
            listState.scrollToItem(messages.value.size - 1, scrollOffset = 99999)
        }
    }

    // 流式更新时持续滚动到底部
    LaunchedEffect(streamingText.value, isStreaming.value, messages.value.size) {
        // 如果正在流式更新，且有流式消息，滚动到底部
        if (isStreaming.value && streamingText.value.isNotBlank()) {
            // 流式更新时实时跟随，滚动到底部
            val targetIndex = messages.value.size - 1
            // Each streamed chunk changes streamingText and relaunches this effect, which cancels
            // the previous scroll, so the list tracks the growing reply chunk by chunk.
            if (targetIndex >= 0) {
                listState.scrollToItem(targetIndex, scrollOffset = 99999)
            }
        }
        // 如果流式更新完成（停止且有文本），进行一次平滑滚动
        else if (!isStreaming.value && streamingText.value.isNotBlank()) {
            // When streaming has stopped but the text is still non-blank, the list animates once
            // to index size. With the header at index 0, 5 messages occupy indices 1..5, so index
            // 5 is the last message row.
            val targetIndex = messages.value.size
            if (targetIndex >= 0) {
                listState.animateScrollToItem(targetIndex, scrollOffset = 0)
            }
        }
    }

    // 监听进入页面时的消息发送（仅处理一次，预览模式下跳过）
    LaunchedEffect(room.value, pendingMessage, hasProcessedPendingMessage.value) {
        // The keys include room, so the send waits until loadRoom has produced a non-null room;
        // the flag key makes the effect relaunch and exit once the message has been sent.
        if (isInPreview) return@LaunchedEffect
        // Null or blank pending text is never sent, and the flag stays false in that case.
        if (!hasProcessedPendingMessage.value && pendingMessage != null && pendingMessage.isNotBlank()) {
            if (room.value != null) {
                delay(100) // 确保 UI 已准备好
                // The message is sent with pendingDataRange, which defaults to DataRange.DAY when
                // the caller gives none.
                viewModel.sendUserMessage(pendingMessage, pendingDataRange)
                hasProcessedPendingMessage.value = true
            }
        }
    }

    GLDarkBackground(
        modifier = Modifier.fillMaxSize()
    ) {
        // The content receives State holders and MutableState rather than plain values, so reads
        // happen inside the children and their writes reach the flags owned by this screen.
        AIChatDetailContent(
            viewModel = viewModel,
            controller = controller,
            coroutineScope = coroutineScope,
            messages = messages,
            listState = listState,
            roomTitle = roomTitle,
            onMenuClick = menuExpanded,
            onShowRenameDialog = showRenameDialog,
            isStreaming = isStreaming,
            streamingMessageUuid = streamingMessageUuid,
        )
    }
}

/**
 * Lays out the title bar, the message list and the input bar in a column, with the list taking all
 * the height left over, and shows the rename dialog on top when its flag is set. It reads only the
 * State objects it is given and calls back into the shared view model.
 */
@Composable
private fun AIChatDetailContent(
    viewModel: AIChatDetailViewModel,
    controller: NavHostController,
    coroutineScope: CoroutineScope,
    messages: State<List<AIChatMessage>>,
    listState: LazyListState,
    roomTitle: State<String>,
    onMenuClick: MutableState<Boolean>,
    onShowRenameDialog: MutableState<Boolean>,
    isStreaming: State<Boolean>,
    streamingMessageUuid: State<String?>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部导航栏
        GLTitleBar(
            isDarkMode = true,
            title = roomTitle.value,
            onBack = { controller.popBackStack() },
            customRight = {
                AIChatDetailTitleActions(
                    controller = controller,
                    viewModel = viewModel,
                    onMenuClick = onMenuClick,
                    onShowRenameDialog = onShowRenameDialog
                )
            }
        )

        // 聊天内容
        Box(
            modifier = Modifier
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The empty-state text appears only when there are no messages and nothing is
            // streaming; once a stream begins, the list is shown even before any message exists.
            if (messages.value.isEmpty() && !isStreaming.value) {
                // 空状态
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.ai_coach_empty_message),
                        color = CoachColor.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                    )
                }
            } else {
                // The list is always given listState from the screen, which is what the scrolling
                // effects above act on.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // This header item takes index 0, which shifts every message row up by one
                    // index.
                    item {
                        AIChatDetailHeader()
                    }

                    // Rows are keyed by message uuid, so uuids must be unique within the list,
                    // since LazyColumn rejects duplicate keys; stable keys also keep scroll
                    // position and row state when messages are inserted.
                    items(
                        count = messages.value.size,
                        key = { messages.value[it].uuid },
                    ) { index ->
                        AIChatMessageItem(
                            index = index,
                            messages = messages.value,
                            viewModel = viewModel,
                            isStreaming = isStreaming,
                            streamingMessageUuid = streamingMessageUuid,
                        )
                    }
                }
            }
        }

        // 聊天输入框
        AIChatInputBar(
            isStreaming = isStreaming.value,
            onStop = { viewModel.stopStreaming() },
            onSend = { text, dataRange ->
                viewModel.sendUserMessage(text, dataRange)
                // 发送消息后，滚动到底部（使用平滑滚动）
                coroutineScope.launch {
                    // messages.value is read inside the launched coroutine, after sendUserMessage
                    // has returned, and the scroll is skipped while the list is still empty.
                    if (messages.value.isNotEmpty()) {
                        // Uses the same oversized-offset approach as the effects, but animated,
                        // since here the user starts the scroll.
                        listState.animateScrollToItem(messages.value.size - 1, scrollOffset = 99999)
                    }
                }
            },
        )
    }

    // 重命名对话框
    if (onShowRenameDialog.value) {
        // The dialog is composed only while the flag is true, so its text field state is rebuilt
        // from the current title each time it opens.
        AIRenameRoomDialog(
            initialName = roomTitle.value,
            onDismiss = { onShowRenameDialog.value = false },
            onConfirm = { newName ->
                viewModel.renameRoom(newName)
                onShowRenameDialog.value = false
            },
        )
    }
}

/**
 * Emits nothing, but as the first item of the list it still fixes the index offset of one that the
 * scroll targets depend on.
 */
@Composable
private fun AIChatDetailHeader() {
}

/**
 * Shows the menu button in the title bar and a dropdown with rename and delete entries. Both
 * entries only change state owned by the screen, or call the view model.
 */
@Composable
private fun AIChatDetailTitleActions(
    controller: NavHostController,
    viewModel: AIChatDetailViewModel,
    onMenuClick: MutableState<Boolean>,
    onShowRenameDialog: MutableState<Boolean>,
) {
    Box(modifier = Modifier) {
        // Tapping opens the menu by setting the shared flag; the dropdown below closes it again
        // through onDismissRequest.
        GLScaleImageButton(
            R.mipmap.ic_bar_menu_dark,
            Modifier.size(GLDimens.circleIconSize)
        ) { onMenuClick.value = true }

        // The list is rebuilt on every recomposition because stringResource must be called inside
        // composition.
        val menuItems = listOf(
            GLDropdownItemData(
                text = stringResource(R.string.ai_coach_room_rename),
                iconRes = R.mipmap.ic_edit,
                iconTint = Color.White,
                onClick = { onShowRenameDialog.value = true }
            ),
            GLDropdownItemData(
                text = stringResource(R.string.ai_coach_room_delete),
                iconRes = R.mipmap.ic_delete,
                iconTint = colorDelete,
                textColor = colorDelete,
                onClick = {
                    if (viewModel.deleteRoom()) {
                        // The screen is popped only when deleteRoom returns true; on false the
                        // user stays in the room.
                        controller.popBackStack()
                    }
                }
            ),
        )
        GLStyleDropdownListMenu(
            expanded = onMenuClick.value,
            onDismissRequest = { onMenuClick.value = false },
            items = menuItems,
            isDark = true,
        )
    }
}

/**
 * Holds the quick-suggestion menu, the text field and the send button. Input is local state;
 * sending goes out through onSend together with a DataRange, and while isStreaming is true,
 * editing, sending and the menu are all disabled.
 */
@Composable
fun AIChatInputBar(
    modifier: Modifier = Modifier,
    isStreaming: Boolean = false,
    onStop: () -> Unit = {},
    onSend: (String, DataRange) -> Unit,
) {
    // The placeholder is a format string filled with the name string resource of the trainer
    // returned by AITrainer.getTrainer().
    val placeholder = stringResource(
        R.string.ai_coach_input_placeholder,
        stringResource(AITrainer.getTrainer().nameRes)
    )
    // Input text is remembered here rather than in the view model, so it is lost when this
    // composable leaves composition.
    val inputText = remember { mutableStateOf("") }
    // 空内容发送时的提示
    val showEmptyTip = remember { mutableStateOf(false) }
    // 快捷提问菜单
    val showSuggestMenu = remember { mutableStateOf(false) }
    // Picking a suggestion sends its title text with the suggestion's own range and closes the
    // menu; the typed input is left untouched.
    val groupedQuickSuggests: List<GLDropdownSection> = getGroupedQuickSuggests { suggest, titleText ->
        onSend(titleText, suggest.range)
        showSuggestMenu.value = false
    }

    Row(
        modifier = Modifier
            .padding(bottom = 12.dp)
            .navigationBarsPadding()
            .imePadding(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leading page margin before the suggestion button.
        Spacer(modifier = Modifier.width(GLDimens.pageMargin))
        Box(modifier = Modifier) {
            // 流式输出中不响应菜单点击
            val menuClickModifier = if (isStreaming) {
                // While streaming, the bare Modifier leaves the icon with no click handler, so the
                // suggestion menu cannot be opened in the middle of a reply.
                Modifier
            } else {
                Modifier.glScaleClick { showSuggestMenu.value = true }
            }
            // The border radius of 250.dp is far more than half of the 45.dp size, so the border
            // draws as a circle.
            GLResImage(
                R.mipmap.ic_bar_menu_dark,
                Modifier
                    .size(45.dp)
                    .then(menuClickModifier)
                    .border(1.dp, CoachColor.cardBorder, RoundedCornerShape(250.dp))
            )
            // Anchored in the same Box as the icon, so the menu drops down from the icon.
            GLStyleDropdownGroupedMenu(
                expanded = showSuggestMenu.value,
                onDismissRequest = { showSuggestMenu.value = false },
                sections = groupedQuickSuggests,
                width = 200.dp,
                isDark = true,
            )
        }
        // The caller's modifier is applied to this inner row, not to the outer Row, so padding
        // passed by callers only affects the field area.
        Row(
            modifier = modifier
                .padding(start = 12.dp, end = 16.dp)
                .fillMaxWidth()
                .background(CoachColor.cardBg, RoundedCornerShape(25.dp))
                .border(1.dp, CoachColor.cardBorder, RoundedCornerShape(25.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Text, placeholder and their styles are rebuilt on every recomposition; the
            // placeholder switches to the thinking string while streaming.
            val textStyle = TextStyle(
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.W600,
            )
            // Swapping the placeholder only shows when the field is empty, which is the normal
            // case after a send, since the send clears the input.
            val placeholderText = if (isStreaming) {
                stringResource(R.string.ai_coach_thinking)
            } else {
                placeholder
            }
            val placeholderStyle = TextStyle(
                color = CoachColor.textSecondary,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
            )
            // isError stays true until the field reports its shake through onShake, which clears
            // the flag so the next blank send can trigger it again.
            GLMessageTextField(
                value = inputText.value,
                onValueChange = {
                    if (!isStreaming) {
                        // Edits arriving while streaming are dropped, so the field keeps its old
                        // value.
                        inputText.value = it
                    }
                },
                modifier = Modifier.weight(1f),
                textStyle = textStyle,
                placeholder = placeholderText,
                placeholderStyle = placeholderStyle,
                isError = showEmptyTip.value,
                onShake = { showEmptyTip.value = false },
            )
            // Send button: the click handler checks streaming first, then blank input, and only
            // then sends.
            GLResImage(
                R.mipmap.ic_talk_send_white,
                Modifier
                    .padding(end = 6.dp)
                    .size(34.dp)
                    .glScaleClick {
                        // Taps during streaming are ignored; stopping is exposed as onStop, which
                        // this composable receives but does not call in the code shown.
                        if (isStreaming) return@glScaleClick
                        // Whitespace-only input counts as blank, so "   " raises the error tip and
                        // is not sent.
                        if (inputText.value.isBlank()) {
                            showEmptyTip.value = true
                            return@glScaleClick
                        }
                        // Typed messages always use DataRange.DAY; only quick suggestions carry
                        // another range.
                        onSend(inputText.value, DataRange.DAY)
                        // The input is cleared only after onSend returns.
                        inputText.value = ""
                    }
            )
        }
    }
}

/**
 * Opens a bottom sheet for editing a room name, with a close button, a confirm button, a length
 * hint and a text field limited to 21 characters. Focus is requested on entry, and confirm hides
 * the keyboard before passing the text to onConfirm.
 */
@Composable
fun AIRenameRoomDialog(
    initialName: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // 初始化时将光标放在文字末尾
    val tf = remember { mutableStateOf(TextFieldValue(initialName, selection = TextRange(initialName.length))) }
    // The requester is tied to the text field below; LaunchedEffect(Unit) runs once per entry into
    // composition, so focus is requested only when the dialog first appears.
    val focusRequester = remember { FocusRequester() }
    // The keyboard controller may be null, which is why it is called with ?. on confirm.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Requesting focus opens the soft keyboard on the field without the user tapping it.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // show is fixed to true because the caller decides whether to compose the dialog at all.
    CustomBottomSheet(
        show = true,
        onDismiss = onDismiss,
    ) {
        // 键盘弹起 + 底部安全边距
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(CoachColor.bg)
                .navigationBarsPadding()
                .imePadding()
                // 空点击，拦截触摸事件
                .glScaleClick { }
        ) {
            // Top spacing before the title bar inside the sheet.
            Spacer(modifier = Modifier.height(GLDimens.titleTopMargin))
            // topBar
            GLTitleBar(
                style = BackIconStyle.Close,
                isDarkMode = true,
                title = stringResource(R.string.ai_coach_room_rename),
                onBack = { onDismiss() },
                customRight = {
                    GLBarConfirmButton(
                        dark = true,
                        onClick = {
                            // 先收起键盘，再提交结果
                            keyboardController?.hide()
                            onConfirm(tf.value.text)
                        }
                    )
                }
            )
            // label page
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = GLDimens.pageMargin)
            ) {
                // label hint
                Spacer(modifier = Modifier.height(20.dp))
                // The hint is formatted with the current length and the limit of 21; for "Morning
                // run" that is 11 and 21, and it updates on every keystroke.
                Text(
                    text = stringResource(R.string.ai_coach_room_rename_hint, tf.value.text.length, 21),
                    modifier = Modifier.padding(start = 8.dp),
                    style = TextStyle(
                        color = Color(0xFFB0B0B1),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600
                    )
                )
                // Small gap between the hint and the field.
                Spacer(modifier = Modifier.height(8.dp))
                // text input
                OutlinedTextField(
                    value = tf.value,
                    onValueChange = { if (it.text.length <= 21) tf.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .focusRequester(focusRequester),
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600,
                    ),
                    shape = RoundedCornerShape(20.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White.copy(alpha = 0.1f),
                        unfocusedContainerColor = Color.White.copy(alpha = 0.05f),
                        focusedBorderColor = colorResource(R.color.gl_orange),
                        unfocusedBorderColor = Color.Transparent,
                        cursorColor = colorResource(R.color.gl_orange),
                    )
                )
                // Bottom spacing so the field does not sit directly on the navigation bar or
                // keyboard inset.
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}


/**
 * Renders the screen in inspection mode, where the loading and pending-send effects return early,
 * so the sample message is never sent.
 */
@Preview
@Composable
fun AIChatDetailScreenPreview() {
    AIChatDetailScreen(
        roomUuid = "preview_uuid",
        pendingMessage = "如何通过健康饮食减脂？",
    )
}
