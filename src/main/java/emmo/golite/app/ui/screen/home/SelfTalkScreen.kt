/*
 * Renders a self-talk chat screen where the user writes short notes to themselves, each tagged
 * with a colour. SelfTalkScreen collects the records and loading flag from a SelfTalkViewModel and
 * hands them, with callbacks, to SelfTalkContent. SelfTalkContent holds the input text, the chosen
 * colour and the selected record id as local Compose state, and shows either an empty-state
 * animation or a scrolling list above ChatInputBar. A message goes through three checks in order:
 * ChatInputBar rejects blank text, then SelfTalkContent applies a record-count limit for non-VIP
 * users, then the view model adds the record and calls back to clear the input. Clearing all
 * records only happens after the user confirms in a bottom sheet opened through GlobalDialog.
 */
package emmo.golite.app.ui.screen.home

import android.graphics.Color.parseColor
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.glShadow
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.GoLiteTheme
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack30
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.SelfTalkLocalStore
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLDropdownItemData
import emmo.golite.app.view.GLMessageTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLStyleDropdownListMenu
import emmo.golite.app.view.GLStyleDropdownMenu
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.viewmodel.SelfTalkViewModel
import emmo.golite.base.view.CustomBottomSheet

// 自我对话界面（入口，使用 ViewModel）
@Composable
fun SelfTalkScreen(
    model: SelfTalkViewModel = viewModel()
) {
    // Only the back action uses this controller, so back pops the current destination off the
    // shared navigation stack.
    val navController = LocalNavController.current
    // collectAsState turns the view model's flows into Compose state, so the screen recomposes
    // whenever the records or the loading flag change.
    val records by model.records.collectAsState()
    val isLoading by model.isLoading.collectAsState()

    // The onFinish callback is passed through untouched, so the view model decides when the input
    // is cleared.
    SelfTalkContent(
        records = records,
        isLoading = isLoading,
        onBack = { navController.popBackStack() },
        onClearAll = { model.clearAll() },
        onDeleteRecord = { model.deleteRecord(it) },
        onAddRecord = { text, color, onFinish ->
            model.addRecord(text, color, onFinish)
        },
    )
}

// 自我对话界面内容（可复用）
@Composable
fun SelfTalkContent(
    records: List<SelfTalkRecord>,
    isLoading: Boolean,
    onBack: () -> Unit,
    onClearAll: () -> Unit,
    onDeleteRecord: (SelfTalkRecord) -> Unit,
    onAddRecord: ((String, String, () -> Unit) -> Unit),
) {
    // In inspection mode (previews), a controller remembered here replaces the composition local.
    // The branch cannot change during a composition, so calling remember conditionally is safe
    // here. The controller is only used for the VIP redirect in onSend.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // This list state is shared by the auto-scroll effect below and the LazyColumn, so the effect
    // can move the visible list.
    val listState = rememberLazyListState()
    var inputText by remember { mutableStateOf("") }
    // This state is kept as a MutableState object rather than delegated, so the whole holder can
    // be passed to SelfTalkItemContent. Every row then reads and writes the same selected id.
    val selectedRecordId = remember { mutableStateOf<Long?>(null) }
    // The colour is read from SelfTalkLocalStore only on first composition. After that,
    // onColorSelected updates this state and saves the new value, so the next visit starts with
    // the last colour chosen.
    var selectedColorHex by remember { mutableStateOf(SelfTalkLocalStore.getLastColorHex()) }

    // 记录数量变化时滚动到最后一条
    LaunchedEffect(records.size) {
        // The guard avoids scrolling to index -1 when the list is empty. The effect is keyed on
        // the count, so going from 3 to 4 records scrolls to index 3. Changes that keep the count
        // the same do not scroll.
        if (records.isNotEmpty()) {
            listState.scrollToItem(records.size - 1)
        }
    }

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            // 标题栏
            GLTitleBar(
                title = stringResource(R.string.status_selftalk),
                style = BackIconStyle.Back,
                onBack = onBack,
                customRight = {
                    var menuExpanded by remember { mutableStateOf(false) }
                    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                        // Tapping the menu button only sets menuExpanded. The dropdown below reads
                        // that flag, and its dismiss request resets it.
                        GLCircleButton(
                            iconRes = R.mipmap.ic_bar_menu,
                            onClick = { menuExpanded = true })
                        // The menu has a single entry, which opens the clear-all confirmation
                        // rather than clearing anything right away.
                        GLStyleDropdownListMenu(
                            expanded = menuExpanded,
                            onDismissRequest = { menuExpanded = false },
                            items = listOf(
                                GLDropdownItemData(
                                    stringResource(R.string.selftalk_clear_all),
                                    R.mipmap.ic_delete,
                                    onClick = {
                                        var dialogItem: GlobalDialogItem? = null
                                        dialogItem = GlobalDialog.show {
                                            // dialogItem is declared as a null var first because
                                            // these lambdas need the value returned by
                                            // GlobalDialog.show. They only run on user action,
                                            // after show has returned and the var has been
                                            // assigned.
                                            CustomBottomSheet(
                                                show = it,
                                                onDismiss = { GlobalDialog.dismiss(dialogItem) },
                                            ) {
                                                // On confirm, the sheet is dismissed first and then
                                                // onClearAll runs. Cancel and close only dismiss it,
                                                // so records are removed only through the delete
                                                // button.
                                                BottomConfirmDialog(
                                                    stringResource(id = R.string.selftalk_clear_all_title),
                                                    stringResource(id = R.string.selftalk_clear_all_subtitle),
                                                    noText = stringResource(id = R.string.cancel),
                                                    yesText = stringResource(id = R.string.delete),
                                                    onClose = { GlobalDialog.dismiss(dialogItem) },
                                                    onConfirm = {
                                                        GlobalDialog.dismiss(dialogItem)
                                                        onClearAll()
                                                    },
                                                )
                                            }
                                        }
                                    },
                                )
                            )
                        )
                    }
                }
            )
            // 消息列表
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The empty state needs both no records and no load in progress. While loading
                // with no records, an empty LazyColumn is shown instead, so the animation does not
                // flash before data arrives.
                if (records.isEmpty() && !isLoading) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(
                            modifier = Modifier.padding(bottom = 60.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The Lottie composition loads asynchronously from a raw resource. The
                            // progress animation loops forever for as long as the empty state is
                            // on screen.
                            val composition by rememberLottieComposition(
                                LottieCompositionSpec.RawRes(R.raw.self_talk_anim)
                            )
                            val progress by animateLottieCompositionAsState(
                                composition = composition,
                                iterations = LottieConstants.IterateForever
                            )
                            LottieAnimation(
                                composition = composition,
                                progress = { progress },
                                modifier = Modifier.size(128.dp)
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = stringResource(R.string.selftalk_empty_desc),
                                fontSize = 15.sp,
                                modifier = Modifier.width(260.dp),
                                color = colorGLBlack30,
                                fontFamily = fontRoundedMedium,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                } else {
                    // The LazyColumn uses the shared listState, so the auto-scroll effect above
                    // controls what this list shows.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 8.dp, bottom = 16.dp),
                        state = listState,
                    ) {
                        // Rows are keyed by each record's uuid, so deleting one record keeps the
                        // Compose state of the other rows with the right record. Each row gets its
                        // index, the full list, the delete callback and the shared selected-id
                        // state.
                        items(records.size, key = { records[it].uuid }) { i ->
                            SelfTalkItemContent(i, records, onDeleteRecord, selectedRecordId)
                        }
                    }
                }
            }

            // ChatInputBar only checks for blank text. The record limit and the actual add happen
            // in the onSend lambda given here.
            ChatInputBar(
                inputText = inputText,
                onTextChange = { inputText = it },
                selectedColorHex = selectedColorHex,
                onColorSelected = {
                    selectedColorHex = it
                    SelfTalkLocalStore.saveLastColorHex(it)
                },
                onSend = {
                    if (records.size > 50 && !F.isVip()) {
                        // The check is strictly greater than 50. With 50 records a non-VIP user
                        // can still add a 51st, but with 51 the send goes to the VIP page.
                        navController.navigateToVip()
                        // Returning here skips onAddRecord, so nothing is added and the typed text
                        // stays in the field.
                        return@ChatInputBar
                    }
                    onAddRecord(
                        inputText,
                        selectedColorHex,
                    ) {
                        // The input is cleared only when the view model calls onFinish. If the add
                        // never finishes, the text is kept.
                        inputText = ""
                    }
                },
            )

        }
    }
}

/**
 * ChatInputBar is a stateless input row: text, colour and send are owned by the caller. Only the
 * error hint flag and the colour-menu flag live inside it.
 */
@Composable
fun ChatInputBar(
    inputText: String,
    onTextChange: (String) -> Unit,
    selectedColorHex: String,
    onColorSelected: (String) -> Unit,
    onSend: () -> Unit,
) {
    // sendHint drives the text field's error state. It is set when a blank send is tried and
    // cleared by the field's onShake callback.
    var sendHint by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .padding(
                start = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
            // 避免被系统导航键/手势条遮挡
            .navigationBarsPadding()
            // 键盘弹出时留出 IME 空间
            .imePadding()
            .fillMaxWidth()
            .glShadow(RoundedCornerShape(250.dp))
            .background(
                Color.White,
                RoundedCornerShape(250.dp)
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The colour dot takes its fill from selectedColorHex through
        // android.graphics.Color.parseColor. That call throws on a string it cannot parse, so the
        // stored value must be a valid colour string such as #RRGGBB. Tapping the dot opens the
        // colour menu.
        Box(
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 0.dp
                )
                .size(32.dp)
                .background(Color(parseColor(selectedColorHex)), CircleShape)
                .glScaleClick {
                    menuExpanded = true
                },
        )
        // The menu lists every SelfTalkColor entry with its title and a colour swatch. Picking one
        // passes its hex to onColorSelected and closes the menu.
        GLStyleDropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = {
                menuExpanded = false
            },
            content = {
                SelfTalkColor.entries.forEachIndexed { index, color ->
                    DropdownMenuItem(
                        text = {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // The title takes the remaining row width, which pushes the 16 dp
                                // swatch to the end of the row.
                                Text(
                                    text = color.title(),
                                    modifier = Modifier.weight(1f),
                                    fontSize = 14.sp,
                                    color = colorGLBlack,
                                    fontFamily = fontRoundedMedium,
                                )
                                Box(
                                    modifier = Modifier
                                        .size(16.dp)
                                        .background(color.color, CircleShape),
                                )
                            }
                        },
                        onClick = {
                            onColorSelected(color.hex)
                            menuExpanded = false
                        },
                        modifier = Modifier.height(40.dp)
                    )
                    // A divider is drawn only between entries, so N colours get N-1 dividers and
                    // none follows the last.
                    if (index < SelfTalkColor.entries.size - 1) {
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            thickness = 0.5.dp,
                            color = Color(0xFFF7F7F7),
                        )
                    }
                }
            },
            title = stringResource(R.string.selftalk_color_menu_hint)
        )

        // 输入框
        val hintText = stringResource(R.string.selftalk_input_hint)
        // The field keeps no text state of its own: every edit goes up through onTextChange, and
        // the new value comes back as inputText.
        GLMessageTextField(
            value = inputText,
            onValueChange = { onTextChange(it) },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            placeholder = hintText,
            isError = sendHint,
            onShake = { sendHint = false },
        )
        // 发送按钮 38*38
        GLResImage(
            resId = R.mipmap.ic_talk_send,
            modifier = Modifier
                .padding(top = 8.dp, end = 8.dp, bottom = 8.dp)
                .size(38.dp)
                .glScaleClick {
                    // isBlank treats whitespace-only text as empty, so typing only spaces turns on
                    // the error hint instead of sending.
                    if (inputText.isBlank()) {
                        sendHint = true
                    } else {
                        onSend()
                    }
                }
        )
    }
}

/**
 * The preview renders SelfTalkScreen with its default viewModel(), so it uses the real view model
 * and SelfTalkLocalStore rather than sample data.
 */
@Preview
@Composable
fun SelfTalkPreview() {
    GoLiteTheme {
        SelfTalkScreen()
    }
}
