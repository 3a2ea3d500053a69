/*
 * Builds a Compose screen that creates or edits one weight milestone, made of a start date, an end
 * date, a start weight and a target weight. Existing values are loaded by uuid, and stored
 * kilograms are converted into the user's weight unit for editing. The text fields and the wheel
 * date pickers write into remembered state, and a keyed annotated string recomputes a
 * weekly-change hint from that state on each edit. The confirm action checks the weights, then the
 * date order, then overlap with other saved milestones; on success it converts the weights back to
 * kilograms, saves through MilestoneRecord.addOrUpdate and pops the back stack. The two date
 * pickers are bottom sheets shown while boolean flags are set, and DateItem clicks set those
 * flags.
 */
package emmo.golite.app.ui.screen.milestone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.isValidWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.expand.toKg
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLBarConfirmButton
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.base.extensions.toYmdCN2
import emmo.golite.base.view.CustomBottomSheet
import kotlin.math.abs

@Composable
fun MilestoneEditScreen(uuid: String? = null) {
    val context = LocalContext.current
    val navController = LocalNavController.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The record is looked up once per uuid. A null uuid, or a lookup that yields null, leaves
    // every field below on its default, so the screen acts as a create form.
    val existingRecord = remember(uuid) {
        uuid?.let { MilestoneRecord.getByUuid(it) }
    }

    // The remember calls here take no key, so each value keeps its first initial value for the
    // life of the composition even if the uuid changes.
    var startDateMillis by remember { mutableLongStateOf(existingRecord?.startDate ?: System.currentTimeMillis()) }
    // 30 days × 86,400,000 ms = 2,592,000,000 ms ahead of now. This is recomputed on every
    // recomposition but only read by the initializer on the first one.
    val defaultEndDate = System.currentTimeMillis() + (30L * 86_400_000L)
    var endDateMillis by remember { mutableLongStateOf(existingRecord?.endDate ?: defaultEndDate) }
    // Weights are stored in kilograms and shown converted to the current unit. A new record starts
    // blank so the "0.0" placeholder shows.
    val startWeightTxt = remember { mutableStateOf(existingRecord?.let { it.startWeightKG.kg2Unit().glDecimalString() } ?: "") }
    val targetWeightTxt = remember { mutableStateOf(existingRecord?.let { it.targetWeightKG.kg2Unit().glDecimalString() } ?: "") }
    // Empty or unparsable text reads as 0.0. The confirm checks then judge that value with
    // isValidWeight, and the hint math uses it as a real weight.
    val startWeightDouble = remember { derivedStateOf { startWeightTxt.value.toDoubleOrNull() ?: 0.0 } }
    val targetWeightDouble = remember { derivedStateOf { targetWeightTxt.value.toDoubleOrNull() ?: 0.0 } }
    var showWeightError by remember { mutableStateOf(false) }
    var showTargetWeightError by remember { mutableStateOf(false) }
    var showStartDatePicker by remember { mutableStateOf(false) }
    var showEndDatePicker by remember { mutableStateOf(false) }

    val weightUnit = AppConfigProvider.appConfig.weightUnit
    val unitText = weightUnit.toDisplayString()
    // These bounds, 20 kg and 300 kg in the display unit, are used only to fill the range error
    // message. They are recomputed when the unit changes.
    val minWeightText = remember(weightUnit) { 20.0.kg2Unit().glDecimalString() }
    val maxWeightText = remember(weightUnit) { 300.0.kg2Unit().glDecimalString() }

    // The keys are both dates and both raw texts. The parsed doubles read inside derive from those
    // texts, so they never go stale relative to the keys.
    val weeklyAdviceText = remember(startDateMillis, endDateMillis, startWeightTxt.value, targetWeightTxt.value) {
        buildAnnotatedString {
            // No hint is shown until both fields hold text. Non-numeric text still passes this
            // check and counts as 0.0 below.
            if (startWeightTxt.value.isEmpty() || targetWeightTxt.value.isEmpty()) return@buildAnnotatedString

            // This is the same rule the confirm check enforces: the end must be strictly after the
            // start, so equal dates also show this hint.
            if (endDateMillis <= startDateMillis) {
                withStyle(SpanStyle(color = Color.Gray, fontSize = 12.sp)) {
                    append(context.getString(R.string.milestone_select_end_date_hint))
                }
                return@buildAnnotatedString
            }

            // Whole days are truncated, with a minimum of 1, and weeks round up. Example: 30 days
            // gives (30+6)/7 = 5 weeks, and 80 → 75 gives diff = -5/5 = -1.0 per week. A 36-hour
            // span gives 1 day and 1 week.
            val days = ((endDateMillis - startDateMillis) / 86_400_000).coerceAtLeast(1).toInt()
            val weeks = (days + 6) / 7
            val diff = (targetWeightDouble.value - startWeightDouble.value) / weeks.toDouble()
            val diffText = abs(diff).glDecimalString()

            // The sign of the weekly change picks the branch: a loss is in green, a gain is in
            // orange, and an exact zero shows only the no-change message.
            when {
                diff < 0 -> {
                    append(context.getString(R.string.milestone_weekly_advice_lose))
                    withStyle(SpanStyle(color = Color(0xFF97C97C), fontWeight = FontWeight.Bold)) {
                        append(diffText + unitText)
                    }
                    // The comma and the period are literal full-width punctuation, not string
                    // resources.
                    append("，")
                    withStyle(SpanStyle(color = colorGLBlack, fontWeight = FontWeight.Bold)) {
                        append(context.getString(R.string.milestone_days_unit, days))
                    }
                    withStyle(SpanStyle(color = Color.Gray)) {
                        append(context.getString(R.string.milestone_in_from))
                    }
                    withStyle(SpanStyle(color = colorGLBlack, fontWeight = FontWeight.Bold)) {
                        append(startWeightTxt.value + unitText)
                    }
                    append(" → ")
                    withStyle(SpanStyle(color = colorGLBlack, fontWeight = FontWeight.Bold)) {
                        append(targetWeightTxt.value + unitText)
                    }
                    append("。\n")
                    withStyle(SpanStyle(color = Color.Gray)) {
                        // The loss advice takes the unit as a format argument. The gain advice in
                        // the other branch takes none and has no span of its own, so it uses the
                        // Text's gray color.
                        append(context.getString(R.string.milestone_health_advice_lose, unitText))
                    }
                }

                diff > 0 -> {
                    append(context.getString(R.string.milestone_weekly_advice_gain))
                    withStyle(SpanStyle(color = Color(0xFFFF8C00), fontWeight = FontWeight.Bold)) {
                        append(diffText + unitText)
                    }
                    append("，")
                    withStyle(SpanStyle(color = colorGLBlack, fontWeight = FontWeight.Bold)) {
                        append(context.getString(R.string.milestone_days_unit, days))
                    }
                    withStyle(SpanStyle(color = Color.Gray)) {
                        append(context.getString(R.string.milestone_in_from))
                    }
                    withStyle(SpanStyle(color = colorGLBlack, fontWeight = FontWeight.Bold)) {
                        append(startWeightTxt.value + unitText)
                    }
                    append(" → ")
                    withStyle(SpanStyle(color = colorGLBlack, fontWeight = FontWeight.Bold)) {
                        append(targetWeightTxt.value + unitText)
                    }
                    append("。\n")
                    append(context.getString(R.string.milestone_health_advice_gain))
                }

                else -> {
                    append(context.getString(R.string.milestone_weekly_advice_none))
                }
            }
        }
    }

    // Checks run in order and stop at the first failure, which shows a toast and saves nothing.
    // The weight failures also set a flag that makes the matching field shake.
    val onConfirmClick: () -> Unit = {
        val weight = startWeightDouble.value
        val target = targetWeightDouble.value
        when {
            !weight.isValidWeight() -> {
                showWeightError = true
                GlobalTopToast.showMessage(context.getString(R.string.valid_weight_range, minWeightText, maxWeightText, unitText))
            }

            !target.isValidWeight() -> {
                showTargetWeightError = true
                GlobalTopToast.showMessage(context.getString(R.string.valid_weight_range, minWeightText, maxWeightText, unitText))
            }

            endDateMillis <= startDateMillis -> {
                GlobalTopToast.showMessage(context.getString(R.string.milestone_date_error))
            }

            // The record being edited is passed so that its own saved range is skipped. Without
            // that, re-saving unchanged dates would always report an overlap.
            hasOverlapMilestone(startDateMillis, endDateMillis, existingRecord) -> {
                GlobalTopToast.showMessage(context.getString(R.string.milestone_overlap_error))
            }

            else -> {
                // copy keeps the uuid and every other field of the existing record, or of a
                // default MilestoneRecord() for a new one. Only the dates, the weights converted
                // back to kilograms, and updatedAt change.
                val record = (existingRecord ?: MilestoneRecord()).copy(
                    startDate = startDateMillis,
                    endDate = endDateMillis,
                    startWeightKG = weight.toKg(),
                    targetWeightKG = target.toKg(),
                    updatedAt = System.currentTimeMillis()
                )
                MilestoneRecord.addOrUpdate(record)
                // The keyboard is hidden before leaving, so it does not stay open over the
                // previous screen.
                keyboardController?.hide()
                navController.popBackStack()
            }
        }
    }

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // The title depends only on whether a uuid was passed, not on whether a record was
            // found for it.
            GLTitleBar(
                title = if (uuid == null) stringResource(R.string.milestone_new_title) else stringResource(R.string.milestone_edit_title),
                onBack = { navController.popBackStack() },
                customRight = { GLBarConfirmButton(onClick = onConfirmClick) },
            )

            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The click only raises the picker flag; the bottom sheet at screen level
                    // reads that flag.
                    DateItem(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.milestone_start_date),
                        dateMillis = startDateMillis
                    ) {
                        showStartDatePicker = true
                    }
                    DateItem(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.milestone_end_date),
                        dateMillis = endDateMillis
                    ) {
                        showEndDatePicker = true
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(R.string.milestone_start_weight),
                            color = colorResource(R.color.gl_black_40),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The shake runs while showWeightError is true, and its callback clears
                        // the flag, so the next failed confirm can trigger it again. Any edit that
                        // would make the text longer than 6 characters is dropped whole.
                        GLOutlinedTextField(
                            text = startWeightTxt.value,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp).shake(showWeightError, {
                                showWeightError = false
                            }),
                            placeholder = "0.0",
                            suffix = weightUnit.toDisplayString(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            onTextChange = {
                                if (it.length <= 6) startWeightTxt.value = it
                            }
                        )
                    }
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(R.string.milestone_target_weight),
                            color = colorResource(R.color.gl_black_40),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // This mirrors the start field, with its own error flag, so each field
                        // shakes on its own failure.
                        GLOutlinedTextField(
                            text = targetWeightTxt.value,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp).shake(showTargetWeightError, {
                                showTargetWeightError = false
                            }),
                            placeholder = "0.0",
                            suffix = weightUnit.toDisplayString(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            onTextChange = {
                                if (it.length <= 6) targetWeightTxt.value = it
                            }
                        )
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = weeklyAdviceText,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W500,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp
                )
                Spacer(modifier = Modifier.height(40.dp))
            }
        }
    }

    // Picking a date writes the state and closes the sheet. The pickers themselves do not check
    // that the end is after the start; only the hint and the confirm check that.
    CustomBottomSheet(
        show = showStartDatePicker,
        onDismiss = { showStartDatePicker = false }
    ) {
        WheelDateDialog(
            title = stringResource(R.string.milestone_start_date),
            timeMillis = startDateMillis,
            onClose = { showStartDatePicker = false },
            onSelectDate = {
                startDateMillis = it
                showStartDatePicker = false
            }
        )
    }

    CustomBottomSheet(
        show = showEndDatePicker,
        onDismiss = { showEndDatePicker = false }
    ) {
        WheelDateDialog(
            title = stringResource(R.string.milestone_end_date),
            timeMillis = endDateMillis,
            onClose = { showEndDatePicker = false },
            onSelectDate = {
                endDateMillis = it
                showEndDatePicker = false
            }
        )
    }
}

/**
 * Draws a labelled, pill-shaped date button. On click it hides the software keyboard and then
 * calls onClick, so a focused weight field's keyboard closes as the picker opens.
 */
@Composable
private fun DateItem(
    modifier: Modifier, label: String, dateMillis: Long, onClick: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = colorResource(R.color.gl_black_40), fontSize = 14.sp, fontWeight = FontWeight.W600)
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp).glScaleClick(onClick = {
                keyboardController?.hide()
                onClick()
            }).background(Color.White, RoundedCornerShape(27.dp))
                .padding(horizontal = 16.dp)
        ) {
            Text(
                text = dateMillis.toYmdCN2(true),
                modifier = Modifier.align(Alignment.CenterStart),
                color = colorGLBlack,
                fontSize = 15.sp,
                fontFamily = fontRoundedBold
            )
            GLResImage(
                R.mipmap.ic_more_arrow,
                Modifier.size(26.dp).align(Alignment.CenterEnd),
                color = Color(0xFFD9D9D9)
            )
        }
    }
}

// True when [start, end) intersects the range of any other saved milestone.
private fun hasOverlapMilestone(start: Long, end: Long, current: MilestoneRecord?): Boolean {
    // The check uses half-open ranges, so ranges that only touch are allowed. With a saved range
    // of 1000–2000, a new 2000–3000 passes because start >= endDate, while 1500–2500 overlaps.
    // When current is null the uuid test compares against null, so a record is skipped only if its
    // own uuid is null.
    return MilestoneRecord.getAll().any {
        it.uuid != current?.uuid && !(start >= it.endDate || end <= it.startDate)
    }
}
