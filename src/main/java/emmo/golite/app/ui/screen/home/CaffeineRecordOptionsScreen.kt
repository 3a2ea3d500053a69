/*
 * Lets the user keep a list of caffeine amounts in milligrams. It lists them, adds, edits and
 * deletes entries, and writes each change to MMKV as a JSON array. The screen holds the list in
 * remembered state that loadCaffeineRecordOptions() seeds once. Every change builds a new list,
 * assigns it to that state and then passes it to saveCaffeineOptions, which drops non-positive
 * values and sorts before storing. Adding and editing are allowed only when F.isVip() is true and
 * otherwise navigate to the VIP screen, while deleting has no such check. Add and edit open the
 * same bottom-sheet number input, which takes at most four digits and only returns values above
 * zero.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.navigateToVip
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
 * Stores only positive values in ascending order and leaves the caller's list untouched, so
 * duplicates passed in are stored as they are. For example, [200, 0, 95] is stored as the JSON
 * text [95,200].
 */
private fun saveCaffeineOptions(options: List<Int>) {
    val allSorted = options.filter { it > 0 }.sorted().toMutableList()
    val mmkv = MMKV.defaultMMKV()
    // Each call replaces the whole JSON array under this key rather than appending to it.
    mmkv.encode("caffeine_record_options",JSON.toJSONString(allSorted))
}

/**
 * Holds three pieces of state: the option list, which sheet is open, and the row being edited. The
 * sheet callbacks below read and write that state.
 */
@Composable
fun CaffeineRecordOptionsScreen() {
    // In inspection mode a locally remembered controller is used instead of LocalNavController, so
    // back and VIP navigation have a controller to call.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    val context = LocalContext.current
    // remember has no keys, so the stored list is loaded only on the first composition; later
    // recompositions reuse the in-memory list.
    val options = remember {
        mutableStateOf(loadCaffeineRecordOptions())
    }
    val showAddDialog = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    // -1 means no row is chosen; the edit sheet reads this index when it composes.
    val selectedIndex = remember { mutableStateOf(-1) }

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()) {
            GLTitleBar(
                title = stringResource(id = R.string.record_options),
                onBack = { navController.popBackStack() })
            Box(modifier = Modifier.fillMaxSize()) {
                // The 100.dp bottom padding keeps the last rows scrollable above the add button,
                // which floats over this column inside the same Box.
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
                            resId = R.mipmap.ic_caffeine_banner,
                            modifier = Modifier.width(253.dp).height(156.dp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = stringResource(id = R.string.caffeine_options_set_hint),
                            color = colorResource(id = R.color.gl_black_50),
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
                        // Each row captures its own index, so delete and edit act on the position
                        // shown at composition time. A divider is drawn before every row except
                        // the first.
                        options.value.forEachIndexed { index, item ->
                            if (index != 0) {
                                GLDivider()
                            }
                            // Deletion removes by position and saves at once, with no VIP check
                            // and no confirmation.
                            CaffeineOptionItem(
                                mg = item,
                                onEditClicked = {
                                    if (F.isVip()) {
                                        // The index is set before the sheet is shown so the edit
                                        // sheet composes with the chosen row's value.
                                        selectedIndex.value = index
                                        showEditDialog.value = true
                                    } else {
                                        navController.navigateToVip()
                                    }
                                },
                                onDeleteClick = {
                                    val list = options.value.toMutableList()
                                    list.removeAt(index)
                                    options.value = list
                                    saveCaffeineOptions(list)
                                }
                            )
                        }
                        // The empty state reuses the record_options string as its placeholder
                        // text.
                        if (options.value.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 30.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(id = R.string.record_options),
                                    color = colorResource(id = R.color.gl_black_30),
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = stringResource(id = R.string.caffeine_option_sort_tip),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        color = colorResource(id = R.color.gl_black_30),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Center
                    )
                }
                // Aligned to the bottom of the Box, so it overlays the scrolling column rather
                // than scrolling with it.
                BottomActionButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 25.dp),
                    icon = R.mipmap.ic_fasting_add,
                    text = stringResource(id = R.string.add_option),
                    onClick = {
                        if (F.isVip()) {
                            showAddDialog.value = true
                        } else {
                            navController.navigateToVip()
                        }
                    }
                )
            }
        }
        // stringResource is composable, so the texts are resolved here during composition and
        // captured by the non-composable onConfirm lambdas below.
        val optionExists = stringResource(id = R.string.option_exists)
        val addTitle = stringResource(id = R.string.add_record_option)
        val editTitle = stringResource(id = R.string.edit_record_option)
        CustomBottomSheet(show = showAddDialog.value, onDismiss = { showAddDialog.value = false }) {
            CaffeineOptionInputDialog(
                title = addTitle,
                onConfirm = { value ->
                    if (options.value.contains(value)) {
                        // A duplicate only shows a toast; the sheet stays open so the user can
                        // change the number.
                        GlobalTopToast.showMessage(optionExists)
                    } else {
                        // Appending and then sorting keeps the list ascending. For example, [95,
                        // 200] plus 150 becomes [95, 150, 200].
                        options.value = (options.value + value).sorted()
                        saveCaffeineOptions(options.value)
                        showAddDialog.value = false
                        // context.getString is used here because this runs outside composition and
                        // needs the value as a format argument.
                        GlobalTopToast.showMessage(context.getString(R.string.added_option,value))
                    }
                },
                onDismiss = { showAddDialog.value = false }
            )
        }
        CustomBottomSheet(show = showEditDialog.value, onDismiss = { showEditDialog.value = false }) {
            // The index is read when the sheet content composes and is captured by onConfirm, so
            // the confirm writes to the row that was tapped.
            val idx = selectedIndex.value
            // With the default index of -1, getOrNull returns null and the field starts at "0".
            val currentValue = options.value.getOrNull(idx)?.toString() ?: "0"
            CaffeineOptionInputDialog(
                title = editTitle,
                initialValue = currentValue,
                onConfirm = { value ->
                    if (idx in options.value.indices) {
                        val list = options.value.toMutableList()
                        // The edited value replaces the old one in place before sorting. The list
                        // is then re-sorted, so the row may move. For example, editing 95 to 250
                        // in [95, 200] gives [200, 250]. A value equal to another entry is kept,
                        // which leaves two equal entries.
                        list[idx] = value
                        options.value = list.sorted()
                        saveCaffeineOptions(options.value)
                    }
                    showEditDialog.value = false
                },
                onDismiss = { showEditDialog.value = false }
            )
        }
    }
}

/**
 * One option row. Tapping anywhere on the row calls onEditClicked, while the cut icon at the start
 * calls onDeleteClick.
 */
@Composable
private fun CaffeineOptionItem(
    mg: Int,
    onEditClicked: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .glScaleClick(onClick = onEditClicked)
            .padding(start = 20.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GLScaleImageButton(
            iconRes = R.mipmap.ic_orange_cut,
            modifier = Modifier.size(28.dp),
            onClick = onDeleteClick
        )
        Spacer(modifier = Modifier.width(6.dp))
        GLResImage(resId = R.mipmap.ic_caffeine_little, modifier = Modifier.size(30.dp))
        Text(
            text = "${mg}mg",
            color = colorResource(id = R.color.gl_black_90),
            fontSize = 15.sp,
            fontFamily = fontRoundedHeavy
        )
        // The weighted spacer takes the remaining width and pushes the arrow to the end of the
        // row.
        Spacer(modifier = Modifier.weight(1f))
        GLResImage(resId = R.mipmap.ic_more_arrow, modifier = Modifier.size(30.dp))
    }
}

/**
 * Number-entry sheet shared by add and edit. It calls onConfirm only with a positive Int and
 * otherwise shows a toast.
 */
@Composable
private fun CaffeineOptionInputDialog(
    title: String,
    initialValue: String = "",
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val toastEnterNumber = stringResource(id = R.string.enter_valid_volume)
    // initialValue is read only when this state is first created, and the selection puts the
    // cursor after the last character. Later changes to the argument do not reset the text.
    val text = remember {
        mutableStateOf(
            TextFieldValue(
                text = initialValue,
                selection = TextRange(initialValue.length)
            )
        )
    }
    // The Unit key makes the focus request run once when the dialog enters composition, which puts
    // the cursor in the field as soon as the dialog appears.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(GLDimens.titleTopMargin)
            .imePadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // On confirm the text is trimmed and parsed. An empty field gives null and "0" parses to
        // 0, so both show the toast. "250" hides the keyboard first and then passes 250 to
        // onConfirm.
        GLTitleBar(
            title = title,
            onBack = onDismiss,
            customRight = {
                GLBarConfirmButton(onClick = {
                    val value = text.value.text.trim().toIntOrNull()
                    if (value != null && value > 0) {
                        keyboard?.hide()
                        onConfirm(value)
                    } else {
                        GlobalTopToast.showMessage(toastEnterNumber)
                    }
                })
            }
        )
        Spacer(modifier = Modifier.height(20.dp))
        val orange = colorResource(id = R.color.gl_orange)
        val shadowColor = Color.Black.copy(alpha = 0.2f)
        // The Box stacks the "mg" label on top of the field at its end, so the unit sits inside
        // the rounded field without being part of the text.
        Box {
            OutlinedTextField(
                value = text.value,
                onValueChange = { v ->
                    // Keep at most four digits and drop leading zeros
                    var s = v.text.filter { it.isDigit() }.take(4)
                    if (s.startsWith("0")) {
                        // take(4) runs before zeros are trimmed, so "00120" becomes "0012" and
                        // then "12". A field of only zeros collapses to "0" rather than an empty
                        // string. Digits are filtered first, so "12a34" becomes "1234", and the
                        // largest possible value is 9999.
                        s = s.trimStart('0').ifEmpty { "0" }
                    }
                    text.value = v.copy(
                        text = s,
                        selection = TextRange(s.length)
                    )
                },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(80.dp),
                        clip = false,
                        ambientColor = shadowColor,
                        spotColor = shadowColor
                    )
                    .width(180.dp)
                    .background(Color.White, RoundedCornerShape(80.dp)),
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.W700,
                    textAlign = TextAlign.Center
                ),
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                shape = RoundedCornerShape(80.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = orange,
                    focusedBorderColor = orange,
                    unfocusedBorderColor = Color.Transparent,
                )
            )
            // The 13.dp end padding keeps the unit inside the rounded end of the 180.dp field.
            Text(
                text = "mg",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 13.dp),
                color = colorResource(id = R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500
            )
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}
