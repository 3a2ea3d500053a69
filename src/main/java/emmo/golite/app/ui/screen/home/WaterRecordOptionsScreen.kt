/*
 * Shows and edits a user's list of quick water-volume presets, in millilitres, kept in MMKV as a
 * JSON array under "water_record_options". loadWaterRecordOptions seeds the screen's state, and
 * saveOptions writes it back after every add, edit or delete. WaterRecordOptionsScreen holds the
 * list and the flags for two bottom sheets. Each sheet hosts WaterOptionInputDialog, which cleans
 * the typed digits and hands a positive Int to the screen, where duplicates are rejected before
 * the list changes. Each row is a WaterOptionItem, which reports taps and deletes back to the
 * screen by index.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLBarConfirmButton
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.base.view.CustomBottomSheet

/**
 * Fallback list, returned whenever nothing is stored or the stored text cannot be read.
 */
val DEFAULT_WATER_OPTIONS = listOf(50,100,250,500,800,1000)
/**
 * Reads the stored JSON array. An empty or absent value gives DEFAULT_WATER_OPTIONS. Any exception
 * gives the same defaults, including malformed JSON from parseArray or a null result reaching the
 * list!! assertion, so callers always get a non-null list.
 */
fun loadWaterRecordOptions(): List<Int> {
    return try {
        val kv = MMKV.defaultMMKV()
        val optionsStr = kv.decodeString("water_record_options", "")?: ""
        if (optionsStr.isEmpty()) {
            DEFAULT_WATER_OPTIONS
        } else {
            val list = JSON.parseArray(optionsStr, Int::class.java)
            list?.toList()
                ?.filter { it > 0 }
                ?.sorted()
            list!!
        }
    } catch (e: Exception) {
        DEFAULT_WATER_OPTIONS
    }
}
/**
 * Drops zero and negative values and sorts ascending before encoding, so [250, 0, 50] is stored as
 * [50,250]. It uses the same key that loadWaterRecordOptions reads.
 */
private fun saveOptions(options: List<Int>){
    val list = options.filter { it > 0 }.sorted().toMutableList()
    MMKV.defaultMMKV().encode("water_record_options", JSON.toJSONString(list))
}
@Composable
fun WaterRecordOptionsScreen() {
    // The preview has no provided LocalNavController, so inspection mode builds a throwaway
    // controller to keep back navigation callable.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    val context = LocalContext.current
    // The initial list is loaded once per composition entry. After that, this state is the source
    // of truth and each change is pushed to MMKV explicitly.
    var options by remember { mutableStateOf(loadWaterRecordOptions()) }

    var showAddSheet by remember { mutableStateOf(false) }
    var showEditSheet by remember { mutableStateOf(false) }
    // Position in options of the row being edited. -1 means none, and the edit sheet guards every
    // use with an options.indices check.
    var editingIndex by remember { mutableStateOf(-1) }

    GLBackground(
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()

        ) {
            GLTitleBar(
                title = stringResource(R.string.record_options),
                onBack = {
                    navController.popBackStack()
                }
            )
            // The Box lets the add button float over the scrolling list instead of sitting below
            // it.
            Box(modifier = Modifier.fillMaxSize()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = 100.dp)
                        .navigationBarsPadding()
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        GLResImage(
                            resId = R.mipmap.ic_water_record_logo,
                            modifier = Modifier
                                .width(253.dp)
                                .height(156.dp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = stringResource(R.string.water_options_set_hint),
                            color = colorResource(R.color.gl_black_50),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .background(Color.White)
                    ) {
                        // Index-based callbacks are captured per row. A delete rebuilds the list
                        // and recomposes, so indices are recomputed on the next pass.
                        options.forEachIndexed { index, option ->
                            if (index != 0) GLDivider()
                            WaterOptionItem(
                                option = option,
                                onClick = {
                                    editingIndex = index
                                    showEditSheet = true
                                },
                                onDelete = {
                                   options = options.toMutableList().apply {
                                        removeAt(index)
                                    }
                                    saveOptions(options)
                                }
                            )
                        }
                        // Shown only when every option has been deleted, so the white card is not
                        // collapsed to nothing.
                        if (options.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 30.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.record_options),
                                    color = colorResource(R.color.gl_black_30),
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = stringResource(
                            R.string.option_sort_tip
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        color = colorResource(R.color.gl_black_30),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Center
                    )
                }
                // Aligned to the bottom of the Box above the navigation bar. Tapping it only
                // raises the add sheet flag.
                BottomActionButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 25.dp),
                    icon = R.mipmap.ic_fasting_add,
                    text = stringResource(R.string.add_option),
                    onClick = { showAddSheet = true }
                )
            }
        }
        // These strings are resolved here because stringResource is composable and cannot be
        // called inside the onConfirm lambdas below.
        val exists = stringResource(R.string.option_exists)
        val title = stringResource(R.string.add_record_option)
        val editTitle = stringResource(R.string.edit_record_option)

        CustomBottomSheet(
            show = showAddSheet,
            onDismiss = { showAddSheet = false },
        ) {
            // No initialValue is passed, so the add dialog opens with an empty field showing the
            // "0" placeholder.
            WaterOptionInputDialog(
                title = title,
                onConfirm = { value ->
                    if (options.contains(value)) {
                        GlobalTopToast.showMessage(exists)
                    } else {
                        // The value is inserted and then sorted, so adding 80 to [50,100,250]
                        // gives [50,80,100,250].
                        options = options.toMutableList().apply {
                            add(value)
                            sort()
                        }
                        saveOptions(options)
                        showAddSheet = false
                        // context.getString is used because this runs in a callback, outside
                        // composition. The value fills the format argument of added_option.
                        GlobalTopToast.showMessage(
                            context.getString(
                                R.string.added_option,
                                value
                            )
                        )
                    }
                },
                onDismiss = {
                    showAddSheet = false
                }
            )
        }
        CustomBottomSheet(
            show = showEditSheet,
            onDismiss = { showEditSheet = false },
        ) {
            WaterOptionInputDialog(
                title = editTitle,
                initialValue = (if (editingIndex in options.indices) options[editingIndex] else 0).toString(),
                onConfirm = { value ->
                    if (options.withIndex().any { it.index != editingIndex && it.value == value }) {
                        GlobalTopToast.showMessage(exists)
                    } else {
                        // This re-checks the index before writing, because the list may have
                        // shrunk since the row was tapped.
                        if (editingIndex in options.indices) {
                            options = options.toMutableList().apply {
                                this[editingIndex] = value
                                // The list is re-sorted after replacement, so editing 100 to 300
                                // in [50,100,250] gives [50,250,300].
                                sort()
                            }
                            saveOptions(options)
                        }
                        // The sheet closes on any non-duplicate confirm, even when the index check
                        // skipped the write.
                        showEditSheet = false
                    }
                },
                onDismiss = {
                    showEditSheet = false
                }
            )
        }
    }
}

/**
 * One fixed-height row. Tapping anywhere on it except the delete icon calls onClick, and the
 * delete icon calls onDelete. The row never changes the list itself.
 */
@Composable
private fun WaterOptionItem(
    option: Int,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .glScaleClick(onClick = { onClick() })
            .padding(start = 20.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The delete icon removes the row at once through onDelete, with no confirmation step.
        GLScaleImageButton(
            iconRes = R.mipmap.ic_orange_cut, modifier = Modifier.size(28.dp)
        ) {
            onDelete()
        }
        Spacer(modifier = Modifier.width(6.dp))
        GLResImage(R.mipmap.ic_water_little, modifier = Modifier.size(30.dp))
        Text(
            text = "${option}ml",
            color = colorResource(R.color.gl_black_90),
            fontSize = 15.sp,
            fontFamily = fontRoundedHeavy,
        )
        // This weighted spacer takes the free width and pushes the arrow to the right edge.
        Spacer(modifier = Modifier.weight(1f))
        GLResImage(R.mipmap.ic_more_arrow, modifier = Modifier.size(30.dp))
    }
}

/**
 * Shared input form for both sheets. It only ever calls onConfirm with a positive Int, and the
 * caller decides about duplicates and closing.
 */
@Composable
private fun WaterOptionInputDialog(
    title: String,
    initialValue: String = "",
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    val requester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Resolved during composition so the confirm click handler can show it.
    val enterValidVolumeText = stringResource(R.string.enter_valid_volume)

    // The cursor starts after the pre-filled text. remember has no key, so initialValue is read
    // only when this composable first enters composition.
    var inputValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = initialValue,
                selection = TextRange(initialValue.length)
            )
        )
    }
    // Keyed on Unit, so focus is requested once each time the dialog enters composition, which
    // opens the field for typing straight away.
    LaunchedEffect(Unit) {
        requester.requestFocus()
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(GLDimens.titleTopMargin)
            .imePadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The confirm button goes in the title bar's trailing slot, and back maps to onDismiss.
        GLTitleBar(
            title = title,
            onBack = { onDismiss() }
        ) {
            GLBarConfirmButton(
                onClick = {
                    val value = inputValue.text.trim().toIntOrNull()
                    if (value != null && value > 0) {
                        // The keyboard is hidden before onConfirm, since the caller may close the
                        // sheet.
                        keyboardController?.hide()
                        onConfirm(value)
                    } else {
                        // Empty or zero input keeps the dialog open and shows the hint instead.
                        GlobalTopToast.showMessage(enterValidVolumeText)
                    }
                }
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        Box {
            // The field is rounded and shadowed to look like a pill. The unfocused border is
            // transparent, so only the focused state shows an orange outline.
            OutlinedTextField(
                value = inputValue,
                modifier = Modifier
                    .focusRequester(requester)
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(80.dp),
                        ambientColor = Color.Black.copy(alpha = 0.2f),
                        spotColor = Color.Black.copy(alpha = 0.2f)
                    )
                    .width(180.dp)
                    .background(Color.White, RoundedCornerShape(80.dp)),
                shape = RoundedCornerShape(80.dp),
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.W700,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colorResource(R.color.gl_orange),
                    unfocusedBorderColor = Color.Transparent,
                    cursorColor = colorResource(R.color.gl_orange)
                ),
                placeholder = {
                    Text(
                        text = "0",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                },
                onValueChange = { newText ->
                    // Digits only, at most 4, without leading zeros
                    val digits = newText.text.filter { it.isDigit() }.take(4)
                    val normalized = when {
                        // Clearing the field is allowed, and the placeholder then shows "0".
                        digits.isEmpty() -> ""
                        digits == "0" -> "0"
                        // Leading zeros are stripped after the four-digit cap, so "0050" becomes
                        // "50" and "000" collapses to "0". Mixed input such as "12a34" becomes
                        // "1234", and "123456" becomes "1234".
                        digits.startsWith('0') -> digits.dropWhile { it == '0' }.ifEmpty { "0" }
                        else -> digits
                    }
                    val text = normalized.take(4)
                    inputValue = newText.copy(text = text, selection = TextRange(text.length))
                }
            )
            // The unit label is drawn over the field's right end inside the Box, so it is not part
            // of the editable text.
            Text(
                text = "ml",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 13.dp),
                color = colorResource(R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500
            )
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}

/**
 * Renders the full screen in the IDE, where LocalInspectionMode swaps in a local nav controller.
 */
@Preview(name = "随手喝水记录选项", backgroundColor = 0xFFFFF6F0, showBackground = true)
@Composable
private fun WaterRecordOptionsScreenPreview() {
    WaterRecordOptionsScreen()
}
