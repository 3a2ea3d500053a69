/*
 * Shows a bottom-sheet form for entering one day's morning and night weight on a custom keypad,
 * then saves, updates or deletes that day's WeightRecord. The sheet keeps the date, note, both
 * input strings and the selected time slot in Compose state. It reloads the stored record whenever
 * the day changes and hands the date and note to other sheets through the controller's lambdas.
 * Each key press passes through handleInput, which caps the text's length, and saving converts
 * each string with parseWeight and toKg. After each save a counter in MMKV decides whether to show
 * a one-time rating prompt.
 */
package emmo.golite.app.view.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import com.tencent.mmkv.MMKV
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.WeightRecordTime
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.isMorning
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toKg
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLWeightUnitText
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.base.extensions.dateWithCurrentTime
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun EditWeightBottomSheet(
    defaultDate: Long = DateUtils.getTodayTime(),
    controller: EditWeightInfoController,
    onClose: () -> Unit,
    onEditWeight: (WeightRecord) -> Unit,
    onShowNote: () -> Unit,
    onShowDate: () -> Unit,
    onShowSticker: () -> Unit,
) {
    // In preview mode the sheet uses the preview app config and skips the ObjectBox subscription,
    // so it can render without a database.
    val inPreview = LocalInspectionMode.current
    val context = LocalContext.current

    val appConfig =
        if (inPreview) AppConfigProvider.previewAppConfig else LocalAppConfig.current

    val coroutineScope = rememberCoroutineScope()

    // remember alone would keep the first defaultDate forever, so the LaunchedEffect below copies
    // in any new date the caller passes, while the sheet can still change editDate on its own.
    var editDate by remember { mutableStateOf(defaultDate) }

    LaunchedEffect(defaultDate) {
        editDate = defaultDate
    }

    var record by remember { mutableStateOf<WeightRecord?>(null) }
    // record is still null at this point, so note starts empty and is filled in by the load effect
    // below.
    var note by remember { mutableStateOf(record?.note ?: "") }

    var dailyRecord by remember { mutableStateOf<DailyRecord?>(null) }

    // The starting slot comes from the current clock, not from editDate. The State object itself
    // is kept so that ToggleRecordTimeAction can flip it.
    val recordTimeState = remember {
        mutableStateOf(if (System.currentTimeMillis().isMorning()) WeightRecordTime.MORNING else WeightRecordTime.NIGHT)
    }
    val recordTime by recordTimeState

    // decimalPoints caps the digits after the point in handleInput and picks the "0.0" or "0.00"
    // placeholder.
    val decimalPoints = if (appConfig.decimalType == DecimalType.ONE) 1 else 2

    var morningInput by remember { mutableStateOf("") }
    var nightInput by remember { mutableStateOf("") }

    // Keyed on the day, not the timestamp, so moving the time within the same day does not reload.
    // Each reload replaces the note and both inputs, so unsaved edits are lost when the day
    // changes. A missing value shows as a zero placeholder; a stored value is converted from kg to
    // the user's unit before it is formatted.
    LaunchedEffect(editDate.toYmd()) {
        record =
            WeightRecord.getDayRecordByTime(editDate)
        dailyRecord =
            DailyRecord.getRecordByTime(editDate)

        note = record?.note ?: ""

        morningInput =
            record?.morningValue?.kg2Unit()?.glDecimalString()
                ?: if (decimalPoints == 1) "0.0" else "0.00"

        nightInput =
            record?.eveningValue?.kg2Unit()?.glDecimalString()
                ?: if (decimalPoints == 1) "0.0" else "0.00"
    }

    // The observer fires on any DailyRecord change in the store and queries again for whatever
    // editDate holds at that moment, which keeps the sticker icons current. The subscription is
    // cancelled when the sheet leaves composition.
    DisposableEffect(Unit) {
        val subscription = if (!inPreview) {
            ObjectBox.store.subscribe(DailyRecord::class.java)
                .observer {
                    dailyRecord =
                        DailyRecord.getRecordByTime(editDate)
                }
        } else null
        onDispose { subscription?.cancel() }
    }

    // These lambdas are reassigned on every recomposition and read or write this sheet's state, so
    // the note and date sheets can drive it. Calling setDate with a different day triggers the
    // reload effect above.
    controller.setNote = {
        note = it
    }

    controller.getNote = {
        note
    }

    controller.setDate = {
        editDate = it
    }

    controller.getDate = {
        editDate
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        ConstraintLayout(
            modifier = Modifier.fillMaxWidth()
        ) {

            val (close, dateText, arrow, recordTimeType) = createRefs()

            GLScaleImageButton(
                R.mipmap.ic_bar_close,
                modifier = Modifier
                    .size(GLDimens.circleIconSize)
                    .constrainAs(close) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                    },
                onClick = { onClose() }
            )

            // The date text and the arrow beside it both open the date picker through onShowDate.
            Text(
                text = GLDateUtils.formatTimestamp(editDate),
                style = TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W600
                ),
                modifier = Modifier
                    .constrainAs(dateText) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        centerHorizontallyTo(parent)
                    }
                    .glScaleClick { onShowDate() }
            )

            Image(
                painter = painterResource(id = R.mipmap.ic_down),
                contentDescription = null,
                modifier = Modifier.constrainAs(arrow) {
                    top.linkTo(dateText.top)
                    bottom.linkTo(dateText.bottom)
                    start.linkTo(dateText.end, 3.dp)
                }.glClick(false) { onShowDate() }
            )

            // This only switches which input is shown and edited; both values are kept. A toast
            // names the time just selected.
            GLScaleImageButton(
                if (recordTime == WeightRecordTime.NIGHT)
                    R.mipmap.ic_bar_night
                else
                    R.mipmap.ic_bar_day,
                modifier = Modifier
                    .size(GLDimens.circleIconSize)
                    .constrainAs(recordTimeType) {
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                    },
                onClick = remember(recordTimeState) { ToggleRecordTimeAction(recordTimeState) }
            )
        }

        Spacer(Modifier.height(16.dp))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {

            // Only the selected slot's string is shown. The other slot's value is still kept and
            // is saved as well.
            Text(
                text =
                    if (recordTime == WeightRecordTime.MORNING)
                        morningInput
                    else
                        nightInput,

                style = TextStyle(
                    color = colorResource(R.color.gl_black),
                    fontSize = 50.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = fontRoundedMedium
                )
            )

            GLWeightUnitText(
                modifier = Modifier.padding(start = 2.dp, bottom = 7.dp),
                style = TextStyle(
                    color = colorResource(R.color.gl_black),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.W600
                )
            )
        }

        Spacer(Modifier.height(20.dp))

        // Keys edit only the selected slot's string. Delete drops one character at a time and
        // leaves "0" rather than an empty string, for example "62.5" → "62." → "62" → "6" → "0".
        CalculatorKeyboard(

            onNumberClick = { num ->

                if (recordTime == WeightRecordTime.MORNING)
                    morningInput = handleInput(morningInput, num, decimalPoints)
                else
                    nightInput = handleInput(nightInput, num, decimalPoints)
            },

            onDeleteClick = {

                if (recordTime == WeightRecordTime.MORNING)
                    morningInput =
                        if (morningInput.length > 1)
                            morningInput.dropLast(1)
                        else "0"
                else
                    nightInput =
                        if (nightInput.length > 1)
                            nightInput.dropLast(1)
                        else "0"
            }
        )

        Spacer(Modifier.height(25.dp))

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {

            // The note icon switches to its "on" variant once the note is not empty.
            GLScaleImageButton(
                R.mipmap.ic_edit_note.takeIf { note.isEmpty() } ?: R.mipmap.ic_edit_note_on,
                modifier = Modifier
                    .size(37.dp)
                    .align(Alignment.CenterStart),
                onClick = { onShowNote() }
            )

            // Saving goes ahead when either slot parses above zero, so a morning of "0.0" with a
            // night of "63.4" is stored with a morning value of 0. When both slots are zero, the
            // day's record is deleted instead.
            GLScaleImageButton(
                R.mipmap.ic_add,
                modifier = Modifier
                    .width(65.dp)
                    .height(57.5.dp)
                    .align(Alignment.Center),
                onClick = {

                    val morningValue = parseWeight(morningInput).toKg()
                    val nightValue = parseWeight(nightInput).toKg()
                    if (morningValue > 0 || nightValue > 0) {
                        // ymd is derived from this same date value, so the two fields always name
                        // the same day.
                        val date = editDate.dateWithCurrentTime()
                        // Copying the stored record, when there is one, carries over every field
                        // not listed below. Otherwise a fresh WeightRecord is the base.
                        val targetRecord = record ?: WeightRecord()

                        val newRecord = targetRecord.copy(
                            date = date,
                            ymd = date.toYmd(),
                            eveningValue = nightValue,
                            morningValue = morningValue,
                            updatedAt = System.currentTimeMillis(),
                            note = note
                        )

                        WeightRecord
                            .addOrUpdate(newRecord)

                        // onEditWeight receives the record exactly as it was passed to
                        // addOrUpdate.
                        onEditWeight(newRecord)

                        // Uploads the saved weight to an active PK. This runs outside
                        // rememberCoroutineScope, so closing the sheet doesn't cancel it.
                        GlobalScope.launch {
                            SaveWeightRecordAction(newRecord)()
                        }

                        // 检查是否需要弹出评分提示
                        checkAndShowRatingPrompt(context)
                    } else {
                        // 如果晨重和夜重都为0，视为删除当天记录
                        if (record != null) {
                            // Deleting happens only when a record was loaded for this day. The
                            // sheet closes in both cases without calling onEditWeight.
                            WeightRecord.delete(record!!)
                        }
                        onClose()
                    }
                }
            )

            Box(
                modifier = Modifier.align(Alignment.CenterEnd)
            ) {
                // Icons are stacked right to left. Each icon moves 15dp further in, and earlier
                // icons get a higher zIndex: with three icons the end paddings are 0, 15 and 30dp
                // and the z values are 3, 2 and 1, so the first icon sits on top.
                val stickerIconList = dailyRecord?.getStickerIconList() ?: emptyList()
                if (stickerIconList.isNotEmpty()) {
                    Box(
                        modifier = Modifier.glScaleClick { onShowSticker() },
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        stickerIconList.forEachIndexed { index, icon ->
                            GLResImage(
                                icon, modifier = Modifier
                                    .padding(end = (index * 15).dp)
                                    .size(40.dp)
                                    .zIndex((stickerIconList.size - index).toFloat())
                            )
                        }
                    }
                } else {
                    GLScaleImageButton(
                        R.mipmap.ic_edit_sticker,
                        modifier = Modifier.size(37.dp),
                        onClick = { onShowSticker() }
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))
    }
}

@Composable
fun CalculatorKeyboard(
    onNumberClick: (String) -> Unit,
    onDeleteClick: () -> Unit
) {

    // Twelve keys fill four rows of three. "del" is a marker that goes to onDeleteClick and is
    // drawn as an icon; every other label is passed through as typed text.
    val listData = listOf(
        "1", "2", "3",
        "4", "5", "6",
        "7", "8", "9",
        ".", "0", "del"
    )

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        items(listData.size) { index ->

            val num = listData[index]

            Box(
                modifier = Modifier
                    .height(62.dp)
                    .clip(RoundedCornerShape(27.dp))
                    .background(Color.White)
                    .glClick(onClick = {
                        if (num == "del") {
                            onDeleteClick()
                        } else {
                            onNumberClick(num)
                        }
                    }),
                contentAlignment = Alignment.Center
            ) {

                if (num == "del") {

                    Image(
                        painter = painterResource(R.mipmap.ic_edit_weight_del),
                        contentDescription = "删除",
                        modifier = Modifier.size(28.dp)
                    )

                } else {

                    Text(
                        num,
                        color = Color.Black,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Returns the new input string after one key press, or the current string when the key is
 * rejected. Whole digits are capped at three, and fraction digits are capped at decimalLength.
 */
fun handleInput(current: String, next: String, decimalLength: Int): String {

    // A zero-valued string that starts with "0" is replaced by the pressed digit, so "0.00"
    // followed by "7" gives "7", not "0.007".
    if (current.toFloatOrNull() == 0f && current.startsWith("0") && next != ".") {

        return next
    }

    // A second decimal point is ignored: "62." followed by "." stays "62.".
    if (next == ".") {

        if (current.contains("."))
            return current

        return "$current."
    }

    // With decimalLength 1, "62." followed by "5" gives "62.5", and a further "3" is rejected
    // because the fraction already has one digit.
    if (current.contains(".")) {

        val fraction = current.split(".").getOrNull(1) ?: ""

        if (fraction.length >= decimalLength)
            return current

    } else if (current.length >= 3) {

        return current
    }

    return if (current == "0") next else current + next
}

/**
 * Turns the input text into a number for saving. Blank or unparseable text yields 0.0, which the
 * save button treats as "no value".
 */
fun parseWeight(input: String): Double {

    if (input.isBlank())
        return 0.0

    // A trailing point is completed before parsing, so "62." is read as "62.0", which is 62.0.
    return try {
        (if (input.endsWith(".")) input + "0" else input).toDouble()
    } catch (e: NumberFormatException) {
        0.0
    }
}

/**
 * Renders the sheet with no-op callbacks. Inspection mode makes it use the preview config and skip
 * the store subscription.
 */
@Preview
@Composable
fun EditWeightBottomSheetPreview() {
    val controller = EditWeightInfoController()
    Box(
        modifier =
            Modifier
                .background(
                    color = Color.White,
                    shape =
                        RoundedCornerShape(
                            topStart = 30.dp,
                            topEnd = 30.dp
                        )
                ),
        contentAlignment = Alignment.TopStart
    ) {
        EditWeightBottomSheet(
            defaultDate = System.currentTimeMillis(),
            controller = controller,
            onClose = {},
            onEditWeight = {},
            onShowNote = {},
            onShowDate = {},
            onShowSticker = {}
        )
    }
}
/**
 * The counter rises on every call until the flag is set. Calls one and two only count; the third
 * sets the flag before the dialog opens, so the prompt appears once and later calls return at the
 * flag check.
 */
fun checkAndShowRatingPrompt(context: Context) {
    val mmkv = MMKV.defaultMMKV()
    val key = "has_shown_rating_prompt"
    if (!mmkv.decodeBool(key, false)) {
        val countKey = "weight_record_count"
        val count = mmkv.decodeInt(countKey, 0) + 1
        mmkv.encode(countKey, count)

        if (count >= 3) {
            mmkv.encode(key, true)
            
            // Show in-app rating bottom sheet
            lateinit var dialog: GlobalDialogItem
            // The dialog is declared lateinit so the content lambdas can dismiss the same item
            // that show returns. The assignment finishes before any button can be pressed.
            dialog = GlobalDialog.show { visible ->
                CustomBottomSheet(
                    visible,
                    { GlobalDialog.dismiss(dialog) }
                ) {
                    // "Not good" closes the dialog and shows a thanks toast. "Good" closes it and
                    // opens the store listing.
                    BottomConfirmDialog(
                        title = context.getString(R.string.rating_title),
                        message = context.getString(R.string.rating_subtitle),
                        noText = context.getString(R.string.rating_not_good),
                        onClose = {
                            GlobalDialog.dismiss(dialog)
                            // Show a top toast
                            GlobalTopToast.show({
                                ConstraintLayout(
                                    modifier = Modifier
                                        .height(50.dp)
                                        .shadow(
                                            elevation = 5.dp,
                                            shape = RoundedCornerShape(25.dp),
                                            spotColor = Color(0xB3000000)
                                        )
                                        .background(
                                            GLColor.bg,
                                            shape = RoundedCornerShape(25.dp)
                                        )
                                        .padding(horizontal = 20.dp)
                                ) {
                                    val text = createRef()
                                    Text(
                                        text = context.getString(R.string.rating_thanks),
                                        modifier = Modifier.constrainAs(text) {
                                            centerTo(parent)
                                        }
                                    )
                                }
                            })
                        },
                        yesText = context.getString(R.string.rating_good),
                        onConfirm = {
                            GlobalDialog.dismiss(dialog)
                            // Rate in app store
                            try {
                                // The market URI opens the store page for this app's package. If
                                // no app can handle it, the exception is caught and only printed,
                                // and the dialog is already dismissed.
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data =
                                    Uri.parse("market://details?id=${context.packageName}")
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    )
                }
            }
        }
    }
}
