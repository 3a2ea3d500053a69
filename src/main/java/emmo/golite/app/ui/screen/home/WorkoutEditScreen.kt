/*
 * Collects one workout entry and saves it as a WorkoutRecord. Field values live in
 * WorkoutEditViewModel's flows and are collected here, while dialog visibility, the shake flag and
 * the AI state are local. A preset is chosen on a separate screen and comes back through a
 * back-stack entry's savedStateHandle, which a LaunchedEffect copies into the view model. The AI
 * button launches estimateWorkoutCalorie, and its answer opens a result sheet; accepting it sets
 * the calories and keeps the answer so that save can attach its comment, score and distance. Save
 * checks the name and duration first, then writes the record, updates the recent list for presets
 * and pops back.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.WorkoutMode
import emmo.golite.app.entity.CustomWorkoutType
import emmo.golite.app.entity.RecentWorkoutManager
import emmo.golite.app.entity.WorkoutItem
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.extensions.shake
import emmo.golite.app.network.ai.WorkoutAIResponse
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.view.AILoadingOverlay
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.viewmodel.WorkoutEditViewModel
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch

/**
 * Adds one workout for the route's day: a preset type (picked on workout_preset) or a custom name,
 * start time, duration, detail and calories, optionally estimated by AI. Save writes a
 * WorkoutRecord and moves a preset type to the front of the recent list.
 */
@Composable
fun WorkoutEditScreen(workoutEditViewModel: WorkoutEditViewModel) {
    val inspectionMode = LocalInspectionMode.current
    val context = LocalContext.current
    // Inspection mode uses a locally remembered controller instead of LocalNavController.
    val navController = if (inspectionMode) rememberNavController() else LocalNavController.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()

    val name by workoutEditViewModel.name.collectAsState()
    val chooseWorkoutItem by workoutEditViewModel.chooseWorkoutItem.collectAsState()
    val chooseTime by workoutEditViewModel.chooseTime.collectAsState()
    val workoutMode by workoutEditViewModel.workoutMode.collectAsState()
    // Duration and detail are kept as State objects rather than delegated values so they can be
    // passed to estimateWorkoutCalorie. The click handlers read .value at the moment they run.
    val durationState = workoutEditViewModel.duration.collectAsState()
    val detailState = workoutEditViewModel.detail.collectAsState()
    val calorie by workoutEditViewModel.calorie.collectAsState()

    // showTimePicker drives the time sheet. isShake starts the add button's shake and is reset by
    // the shake's end callback, so the next failed save shakes again.
    var showTimePicker by remember { mutableStateOf(false) }
    var isShake by remember { mutableStateOf(false) }
    // The AI values are MutableState objects because they are passed to estimateWorkoutCalorie.
    // aiResult starts as an answer with 0 calories and is what the result sheet reads.
    val isAILoading = remember { mutableStateOf(false) }
    val showAIResultDialog = remember { mutableStateOf(false) }
    val aiResult = remember { mutableStateOf(WorkoutAIResponse(calorie = 0)) }
    // The AI answer whose calories were taken; its comment, score and distance go into the record.
    var usedAIResult by remember { mutableStateOf<WorkoutAIResponse?>(null) }

    // The preset screen hands the picked item back through this entry's savedStateHandle.
    val backStackEntry = remember { navController.currentBackStackEntry }
    // When the entry is null no flow exists, selectedItem is null and the effect below does
    // nothing.
    val selectedItem = backStackEntry?.savedStateHandle
        ?.getStateFlow<WorkoutItem?>("selectedItem", null)?.collectAsState()
    // Keyed on the item, the effect runs again only when a different item arrives. A null value is
    // skipped, so the current choice stays.
    LaunchedEffect(selectedItem?.value) {
        selectedItem?.value?.let { workoutEditViewModel.setChooseWorkoutItem(it) }
    }

    // This name is used for validation, for display, for the AI request and in the saved record.
    // In custom mode it is the typed name; otherwise it is the chosen item's string resource, or
    // an empty string while nothing is chosen.
    val workoutName = if (workoutMode == WorkoutMode.Custom) {
        name
    } else {
        chooseWorkoutItem?.let { stringResource(it.name) } ?: ""
    }

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.statusBarsPadding()) {
                GLTitleBar(
                    title = stringResource(R.string.new_exercise),
                    style = BackIconStyle.Close,
                    onBack = {
                        keyboardController?.hide()
                        navController.popBackStack()
                    },
                    customRight = {
                        GLResImage(
                            R.mipmap.ic_add,
                            modifier = Modifier
                                .size(42.dp)
                                .shake(isShake, { isShake = false })
                                .glScaleClick {
                                    // A type (or custom name) and a duration are required.
                                    val message = when {
                                        // The name is checked before the duration, so a form
                                        // missing both reports only the name. The hint differs
                                        // between typing a name and selecting a preset.
                                        workoutName.isBlank() -> loadStringRes(
                                            if (workoutMode == WorkoutMode.Custom) R.string.input_workout_name
                                            else R.string.select_workout_name
                                        )
                                        durationState.value <= 0 -> loadStringRes(R.string.check_workout_duration)
                                        else -> null
                                    }
                                    // On a failed check the toast and the shake run and nothing is
                                    // written.
                                    if (message != null) {
                                        GlobalTopToast.showMessage(message)
                                        isShake = true
                                        return@glScaleClick
                                    }
                                    // Copied to a local so the null check below smart-casts.
                                    val item = chooseWorkoutItem
                                    // AI details are attached only while the calorie field still
                                    // equals the accepted AI value. Example: accepting 300 kcal
                                    // and then typing 280 drops the answer, so the record gets
                                    // calorieSource "manual", aiScore 0 and distance 0.0.
                                    val aiUsed = usedAIResult?.takeIf { it.calorie == calorie }
                                    // The record's time and ymd both come from the chosen start
                                    // time. A custom workout, or preset mode with no item, is
                                    // stored under CustomWorkoutType. calorieSource is "ai" when
                                    // the answer is attached, "manual" for a positive hand-entered
                                    // value and "unknown" for 0. The duration is the minutes as a
                                    // Double.
                                    WorkoutRecord.addOrUpdate(
                                        WorkoutRecord(
                                            date = chooseTime,
                                            ymd = chooseTime.toYmd(),
                                            activityTypeRaw = if (workoutMode == WorkoutMode.Custom || item == null) CustomWorkoutType else item.type,
                                            aiComment = aiUsed?.aiComment ?: "",
                                            aiScore = aiUsed?.aiScore ?: 0,
                                            calorie = calorie,
                                            calorieSource = if (aiUsed != null) "ai" else if (calorie > 0) "manual" else "unknown",
                                            detail = detailState.value,
                                            distance = aiUsed?.distance ?: 0.0,
                                            duration = durationState.value.toDouble(),
                                            name = workoutName
                                        )
                                    )
                                    // Only a preset that was actually chosen is added to the
                                    // recent list; custom names never are.
                                    if (workoutMode == WorkoutMode.Preset && item != null) {
                                        RecentWorkoutManager.addRecentWorkout(item)
                                    }
                                    // The keyboard is hidden before leaving, as on the close
                                    // button.
                                    keyboardController?.hide()
                                    navController.popBackStack()
                                }
                        )
                    }
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .navigationBarsPadding()
                ) {
                    Spacer(modifier = Modifier.size(6.dp))
                    // Preset / custom switch
                    Row(
                        modifier = Modifier.padding(horizontal = GLDimens.pageMargin),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each chip sets the mode in the view model, and the selected one gets an
                        // orange border and darker text.
                        listOf(
                            WorkoutMode.Preset to stringResource(R.string.label_preset_exercise),
                            WorkoutMode.Custom to stringResource(R.string.custom)
                        ).forEach { (mode, label) ->
                            val isSelected = mode == workoutMode
                            Box(
                                modifier = Modifier
                                    .glScaleClick { workoutEditViewModel.setWorkoutMode(mode) }
                                    .clip(RoundedCornerShape(31.dp))
                                    .then(
                                        if (isSelected) Modifier.border(2.dp, colorGLOrange2, RoundedCornerShape(31.dp))
                                        else Modifier
                                    )
                                    .background(Color.White)
                                    .padding(horizontal = 14.dp, vertical = 7.dp)
                            ) {
                                Text(
                                    text = label,
                                    color = if (isSelected) colorGLBlack else colorGLBlack60,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.W600
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.size(16.dp))
                    // Preset mode shows a row that opens the preset picker; custom mode shows a
                    // text field bound to the view model's name.
                    if (workoutMode == WorkoutMode.Preset) {
                        SectionTitle(stringResource(R.string.label_select_exercise))
                        // Tapping the row navigates to the preset screen; the picked item comes
                        // back through the savedStateHandle observed above.
                        Row(
                            modifier = Modifier
                                .padding(horizontal = GLDimens.pageMargin)
                                .fillMaxWidth()
                                .background(Color.White, RoundedCornerShape(20.dp))
                                .glScaleClick { navController.navigate(Screen.WorkoutPreset.route) }
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon and its spacer appear only once an item is chosen.
                            chooseWorkoutItem?.let {
                                GLResImage(it.icon, modifier = Modifier.size(18.dp))
                                Spacer(modifier = Modifier.width(6.dp))
                            }
                            // An empty name shows the "please select" hint in the lighter colour.
                            Text(
                                text = workoutName.ifEmpty { stringResource(R.string.please_select) },
                                modifier = Modifier.weight(1f),
                                color = if (workoutName.isEmpty()) colorGLBlack60 else colorGLBlack,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.W600
                            )
                            GLResImage(R.mipmap.ic_small_arrow_right, modifier = Modifier.size(16.dp))
                        }
                    } else {
                        GLOutlinedTextField(
                            name,
                            stringResource(R.string.label_exercise_name),
                            "",
                            modifier = Modifier
                                .padding(horizontal = GLDimens.pageMargin)
                                .fillMaxWidth()
                        ) {
                            // Every keystroke goes straight to the view model, with no length
                            // limit applied here.
                            workoutEditViewModel.setName(it)
                        }
                    }
                    Spacer(modifier = Modifier.size(16.dp))
                    SectionTitle(stringResource(R.string.start_time))
                    // Tapping the time hides the keyboard and opens the wheel sheet below.
                    Text(
                        text = chooseTime.toYmdHm(),
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(20.dp))
                            .glScaleClick {
                                keyboardController?.hide()
                                showTimePicker = true
                            }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        color = colorGLBlack,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600
                    )
                    Spacer(modifier = Modifier.size(16.dp))
                    // Zero is shown as an empty field, as on the meal screen.
                    GLOutlinedTextField(
                        if (durationState.value == 0) "" else durationState.value.toString(),
                        stringResource(R.string.label_duration),
                        stringResource(R.string.minute),
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                    ) {
                        // Clearing the field stores 0. Input of up to 4 characters is parsed, so
                        // the largest value is 9999 minutes. Longer or non-numeric input is
                        // dropped and the previous value stays; for example, typing a fifth digit
                        // into 1200 leaves 1200.
                        if (it.isEmpty()) {
                            workoutEditViewModel.setDuration(0)
                        } else if (it.length <= 4) {
                            it.toIntOrNull()?.let { minutes -> workoutEditViewModel.setDuration(minutes) }
                        }
                    }
                    Spacer(modifier = Modifier.size(16.dp))
                    SectionTitle(stringResource(R.string.label_exercise_description))
                    // All container and indicator colours are transparent, so only the white
                    // rounded background shows behind the fixed 120 dp text area.
                    TextField(
                        value = detailState.value,
                        onValueChange = { workoutEditViewModel.setDetail(it) },
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .height(120.dp)
                            .background(Color.White, RoundedCornerShape(20.dp)),
                        textStyle = TextStyle(
                            color = colorResource(R.color.gl_black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        ),
                        placeholder = {
                            Text(stringResource(R.string.hint_exercise_description_example))
                        },
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent
                        )
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // The section title and the AI button share one row, aligned to the bottom and
                    // pushed to opposite ends.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = GLDimens.pageMargin),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        SectionTitle(stringResource(R.string.estimated_calories_optional))
                        Row(
                            modifier = Modifier
                                .glScaleClick {
                                    // The AI estimate needs a workout name but not a duration. A
                                    // tap while an estimate is running is ignored, so only one
                                    // request is launched at a time.
                                    if (workoutName.isBlank()) {
                                        GlobalTopToast.showMessage(context.getString(R.string.please_input_workout_first))
                                        return@glScaleClick
                                    }
                                    if (isAILoading.value) {
                                        return@glScaleClick
                                    }
                                    // The coroutine runs in the composition scope and receives the
                                    // duration and detail State objects, not their values, so it
                                    // reads them when it runs.
                                    keyboardController?.hide()
                                    scope.launch {
                                        estimateWorkoutCalorie(
                                            isAILoading, workoutName, durationState, detailState,
                                            aiResult, showAIResultDialog, context
                                        )
                                    }
                                }
                                .padding(end = 8.dp, bottom = 10.dp)
                                .clip(RoundedCornerShape(50))
                                .background(colorGLBlack)
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            GLResImage(R.mipmap.ai_logo, modifier = Modifier.size(16.dp))
                            Text(
                                text = stringResource(R.string.ai_calculate),
                                color = Color(0xFFAD9FFF),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.W600,
                            )
                        }
                    }
                    // This field works like the duration field but accepts up to 5 characters, so
                    // at most 99999 kcal; 0 shows as empty.
                    GLOutlinedTextField(
                        if (calorie == 0) "" else calorie.toString(),
                        stringResource(R.string.label_estimated_calories),
                        "kcal",
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                    ) {
                        if (it.isEmpty()) {
                            workoutEditViewModel.setCalorie(0)
                        } else if (it.length <= 5) {
                            it.toIntOrNull()?.let { kcal -> workoutEditViewModel.setCalorie(kcal) }
                        }
                    }
                    Spacer(modifier = Modifier.size(30.dp))
                }
            }
            // Picking a time stores it in the view model and closes the sheet; dismissing only
            // closes it.
            CustomBottomSheet(showTimePicker, { showTimePicker = false }) {
                WheelDateTimeDialog(time = chooseTime, onClose = { showTimePicker = false }) {
                    workoutEditViewModel.setChooseTime(it)
                    showTimePicker = false
                }
            }
        }
    }

    // The overlay is shown for as long as isAILoading stays true.
    if (isAILoading.value) {
        AILoadingOverlay()
    }
    // The result sheet is composed only while showAIResultDialog is true. Using the result sets
    // the calories and stores the answer in usedAIResult, which the save handler compares with the
    // current calories. Cancelling leaves both unchanged.
    if (showAIResultDialog.value) {
        CustomBottomSheet(true, { showAIResultDialog.value = false }) {
            AICalorieResultDialog(
                calorie = aiResult.value.calorie,
                aiComment = aiResult.value.aiComment,
                onUseResult = {
                    workoutEditViewModel.setCalorie(aiResult.value.calorie)
                    usedAIResult = aiResult.value
                    showAIResultDialog.value = false
                },
                onCancel = { showAIResultDialog.value = false }
            )
        }
    }
}

@Preview
@Composable
fun WorkoutEditScreenPreview() {
    // The preview builds its own view model with the current time.
    WorkoutEditScreen(WorkoutEditViewModel(System.currentTimeMillis(), true))
}
