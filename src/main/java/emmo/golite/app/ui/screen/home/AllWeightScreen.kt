/*
 * Lists every weight record on one page. initData groups the records by month into a flat snapshot
 * list of header and row entries, and a LazyColumn renders each entry through ItemContent, which
 * is built with that list, the edit date and the sheet flag. The weight sheet, and the note, date
 * and sticker sheets it opens, share one EditWeightInfoController for the note and date being
 * edited. Whenever the weight sheet closes, initData rebuilds the list from storage, so rows and
 * their diffs show what was saved or removed.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.ExperimentalWearMaterialApi
import androidx.wear.compose.material.rememberSwipeableState
import androidx.wear.compose.material.swipeable
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getWeightDiffColor
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.withAdd
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.ChooseStickerDialog
import emmo.golite.app.view.dialog.EditNoteDialog
import emmo.golite.app.view.dialog.EditWeightBottomSheet
import emmo.golite.app.view.dialog.EditWeightInfoController
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.base.extensions.toMonthDay
import emmo.golite.base.extensions.toYearMonth2
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Weight history: every record, newest first, under a header per month. Tapping a row, or the
 * edit button its swipe reveals, opens the weight sheet on that day; the delete button removes the
 * record. The title bar button exports all records as a CSV file and shares it.
 */
@Composable
fun AllWeightScreen() {
    // In inspection mode the nav controller comes from rememberNavController instead of
    // LocalNavController. The LaunchedEffect below also skips loading, so the empty image is what
    // renders.
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current

    // One flat list of headers and rows. The LazyColumn, ItemContent and every initData call share
    // this same instance, so clearing and refilling it updates the page in place.
    val monthDataList = remember { mutableStateListOf<MonthData>() }
    // Defaults to now. It is the defaultDate the weight sheet opens on, and ItemContent receives
    // this state together with showBottomSheet.
    val editWeightClickDate = remember { mutableStateOf(System.currentTimeMillis()) }
    val showBottomSheet = remember { mutableStateOf(false) }
    var showNoteDialog by remember { mutableStateOf(false) }
    var showWheelDate by remember { mutableStateOf(false) }
    var showStickerDialog by remember { mutableStateOf(false) }
    // Holds the getters and setters for the note and date being edited in the weight sheet. The
    // note, sticker and date sheets all read and write through it.
    val editWeightInfoController = remember { EditWeightInfoController() }
    val itemContent = remember { ItemContent(monthDataList, monthDataList, editWeightClickDate, showBottomSheet) }

    // Keyed on Unit, so the records load once each time the screen enters composition and are not
    // reloaded on recomposition.
    LaunchedEffect(Unit) {
        if (!isPreview) initData(monthDataList)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.statusBarsPadding()) {
                GLTitleBar(
                    title = stringResource(R.string.all_weight_data),
                    onBack = { navController.popBackStack() },
                    customRight = {
                        GLCircleButton(R.mipmap.ic_share) {
                            // Launched in the screen's coroutine scope, which is cancelled when
                            // the screen leaves composition.
                            scope.launch { shareWeightCsv() }
                        }
                    }
                )
                // The list is empty before loading finishes and also when there are no records;
                // either way only the empty image shows.
                if (monthDataList.isEmpty()) {
                    Box(Modifier.fillMaxSize()) {
                        GLResImage(R.mipmap.ic_empty, Modifier.width(120.dp).align(Alignment.Center))
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = GLDimens.pageMargin)
                            .navigationBarsPadding()
                    ) {
                        // Headers are keyed by their month and rows by their record id.
                        items(
                            count = monthDataList.size,
                            key = ItemKeyProvider(
                                { _, item -> (item as MonthData).let { if (it.isSection) it.month else it.weightRecord.id } },
                                monthDataList
                            ),
                            contentType = ItemTypeProvider(monthDataList),
                        ) { index -> itemContent(this, index) }
                    }
                }
            }
        }

        // The weight sheet and its note, date and sticker dialogs, as on the home screen. The list
        // reloads whenever the sheet closes, since it may have saved or deleted a record.
        CustomBottomSheet(
            show = showBottomSheet.value,
            onDismiss = {
                showBottomSheet.value = false
                initData(monthDataList)
            }
        ) {
            // defaultDate is read on each composition, so the sheet opens on whatever value
            // editWeightClickDate holds at that moment.
            EditWeightBottomSheet(
                defaultDate = editWeightClickDate.value,
                controller = editWeightInfoController,
                onClose = {
                    showBottomSheet.value = false
                    initData(monthDataList)
                },
                onEditWeight = {
                    showBottomSheet.value = false
                    initData(monthDataList)
                },
                onShowNote = { showNoteDialog = true },
                onShowDate = { showWheelDate = true },
                onShowSticker = { showStickerDialog = true }
            )
        }
        // Closing this sheet by dismissal also hides the soft keyboard that the note field may
        // have raised.
        CustomBottomSheet(
            show = showNoteDialog,
            onDismiss = {
                keyboardController?.hide()
                showNoteDialog = false
            }
        ) {
            // inputText is read from the controller when this sheet composes, so editing starts
            // from the note the weight sheet currently holds; confirming writes the new note back
            // through setNote.
            EditNoteDialog(
                inputText = editWeightInfoController.getNote.invoke(),
                onClose = { showNoteDialog = false },
                onEditNote = { note ->
                    editWeightInfoController.setNote.invoke(note)
                    showNoteDialog = false
                }
            )
        }
        CustomBottomSheet(show = showStickerDialog, onDismiss = { showStickerDialog = false }) {
            ChooseStickerDialog(
                date = editWeightInfoController.getDate.invoke(),
                onDismiss = { showStickerDialog = false }
            )
        }
        // A chosen date goes back through setDate. The sticker sheet reads the same getDate, so
        // both sheets follow the weight sheet's day.
        CustomBottomSheet(show = showWheelDate, onDismiss = { showWheelDate = false }, dragClose = false) {
            WheelDateDialog(
                timeMillis = editWeightInfoController.getDate.invoke(),
                onClose = { showWheelDate = false },
                onSelectDate = { newDate ->
                    editWeightInfoController.setDate.invoke(newDate)
                    showWheelDate = false
                }
            )
        }
    }
}

/**
 * Reloads every weight record, newest first, as one header entry per month followed by that
 * month's records.
 */
internal fun initData(monthDataList: SnapshotStateList<MonthData>) {
    // groupBy keeps months in the order their first record appears and keeps each month's records
    // in input order, so a newest-first source yields newest months and days first. Example: three
    // records, two in the later month and one in the earlier, become five entries: header, row,
    // row, header, row.
    val months = WeightRecord.getAllRecordsDes().groupBy { it.date.toYearMonth2() }
    // Cleared right before refilling, so a store with no records leaves the list empty and the
    // empty image shows.
    monthDataList.clear()
    months.forEach { (month, records) ->
        monthDataList.add(MonthData(month, isSection = true, weightList = records, weightRecord = records.first()))
        records.forEach { monthDataList.add(MonthData(month, weightRecord = it)) }
    }
}

/**
 * A month header, or one day's record. The row swipes left to reveal an edit and a delete button;
 * either one slides the row back before it acts.
 */
@OptIn(ExperimentalWearMaterialApi::class)
@Composable
internal fun ListItem(
    monthData: MonthData,
    monthDataList: SnapshotStateList<MonthData>,
    openEditWeightSheet: (WeightRecord) -> Unit,
    openEditWeightSheetAlt: (WeightRecord) -> Unit,
    deleteListener: (WeightRecord) -> Unit,
) {
    // Headers return before any state is remembered, so swipe state and the diff exist only for
    // record rows.
    if (monthData.isSection) {
        Text(
            text = monthData.month,
            modifier = Modifier.padding(start = 6.dp, top = 20.dp, bottom = 8.dp),
            color = colorResource(R.color.gl_black),
            fontSize = 15.sp,
            fontWeight = FontWeight.W600
        )
        return
    }
    // The diff is recomputed whenever the record or the list size changes, so deleting a
    // neighbouring day refreshes this row's change.
    val record = monthData.weightRecord
    val scope = rememberCoroutineScope()
    // State 0 is closed and state 1 is open, matching the anchors below; every row starts closed.
    val swipeableState = rememberSwipeableState(0)
    val actionWidth = 120.dp
    // Swipe anchors are in pixels, so the 120 dp action width is converted with the current
    // density; at density 2.75 it becomes 330 px.
    val actionWidthPx = with(LocalDensity.current) { actionWidth.toPx() }
    // The change against the record of the nearest earlier day, already in the user's unit.
    val diff = remember(record, monthDataList.size) { WeightRecord.getRecentDiff(record) }

    Box(
        modifier = Modifier
            .padding(bottom = 8.dp)
            .fillMaxWidth()
            .height(64.dp)
    ) {
        // Drawn first and pinned to the end edge at exactly actionWidth, so the foreground row
        // covers both buttons until it is dragged aside.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(actionWidth)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            GLCircleButton(R.mipmap.ic_edit, Modifier.size(40.dp)) {
                scope.launch {
                    resetItemWeightSwipe(swipeableState)
                    openEditWeightSheetAlt(record)
                }
            }
            GLCircleButton(R.mipmap.ic_delete, Modifier.size(40.dp)) {
                scope.launch {
                    resetItemWeightSwipeAlt(swipeableState)
                    deleteListener(record)
                }
            }
        }
        // Drawn over the actions, and its offset follows the swipe state. The anchor at
        // -actionWidthPx stops it exactly where both buttons are fully uncovered. A tap anywhere
        // on the row opens the sheet for this record.
        Row(
            modifier = Modifier
                .offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
                .swipeable(
                    state = swipeableState,
                    anchors = mapOf(0f to 0, -actionWidthPx to 1),
                    orientation = Orientation.Horizontal
                )
                .fillMaxSize()
                .glScaleClick { openEditWeightSheet(record) }
                .background(Color.White, RoundedCornerShape(20.dp))
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = record.date.toMonthDay(),
                    color = colorResource(R.color.gl_black),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600
                )
                // Notes are optional; an empty note leaves only the date in this column.
                if (record.note.isNotEmpty()) {
                    Text(
                        text = record.note,
                        color = colorResource(R.color.gl_black_60),
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
            }
            // Morning and evening readings are stored in kg, and WeightValue converts each one on
            // its own.
            WeightValue(stringResource(R.string.morning_weight), record.morningValue)
            Spacer(Modifier.width(16.dp))
            WeightValue(stringResource(R.string.evening_weight), record.eveningValue)
            Spacer(Modifier.width(16.dp))
            Text(
                text = diff.withAdd(),
                modifier = Modifier.width(52.dp),
                color = diff.getWeightDiffColor(),
                fontSize = 14.sp,
                fontFamily = fontRoundedBold
            )
        }
    }
}

// One reading in the user's unit, or "-" when it was not recorded.
@Composable
private fun WeightValue(label: String, kg: Double) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Any value of 0 or less counts as not recorded.
        Text(
            text = if (kg > 0) kg.kg2Unit().glDecimalString() else "-",
            color = colorResource(R.color.gl_black),
            fontSize = 16.sp,
            fontFamily = fontRoundedBold
        )
        Text(text = label, color = colorResource(R.color.gl_black_60), fontSize = 11.sp)
    }
}
