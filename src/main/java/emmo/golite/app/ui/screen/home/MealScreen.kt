/*
 * Builds the screen for logging or editing one meal on a chosen day: a date bar, meal-type pills,
 * a food description, an optional calorie figure and up to three photos. The screen reads the
 * date, text, calorie and photo list from MealViewModel as state flows and writes edits back
 * through its setters. Local remembered state drives the shake hint, the upload dialog, the AI
 * loading overlay and the AI result sheet. Tapping the add icon builds a FoodMealRecord from the
 * current values, links it to the day's DailyRecord and leaves the screen. AICalorieResultDialog
 * and BallScaleMultipleIndicator are self-contained pieces that take plain parameters.
 */
package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.alibaba.fastjson.JSON
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.extensions.shake
import emmo.golite.app.network.ai.FoodAIResponse
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.screen.common.viewImage
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.AILoadingOverlay
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.view.easyphotos.EasyPhotos
import emmo.golite.app.view.easyphotos.GlideEngine
import emmo.golite.app.viewmodel.MealViewModel
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.app.viewmodel.ViewImageViewModel
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import kotlinx.coroutines.launch

@Composable
fun MealScreen(mealViewModel: MealViewModel) {
    val inspectionMode = LocalInspectionMode.current
    val context = LocalContext.current
    // In preview (inspection mode) the screen builds its own nav controller and view models
    // instead of reading the composition local and the activity, so it can render without a
    // running activity.
    val navController = if (inspectionMode) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Outside preview, viewModel is given the activity as its owner, so the same instance is
    // shared by every screen in that activity, including the image viewer opened from the photo
    // grid.
    val imageViewModel: ViewImageViewModel = if (inspectionMode) {
        ViewImageViewModel()
    } else {
        viewModel(LocalActivity.current as ComponentActivity)
    }

    val recordViewModel: RecordViewModel = if (inspectionMode) {
        RecordViewModel(true)
    } else {
        viewModel(LocalActivity.current as ComponentActivity)
    }

    var showDatePicker by remember { mutableStateOf(false) }

    val chooseDate by mealViewModel.chooseDate.collectAsState()
    // The State holder is kept beside the delegated value because estimateMealAi receives the
    // holder and reads the current text from it.
    val inputTextState = mealViewModel.inputText.collectAsState()
    val inputText by inputTextState
    val calorieInput by mealViewModel.calorie.collectAsState()
    // The State holder is passed to MealPhotoSelectCallback so the photo picker callback sees the
    // list as it is when the upload finishes, not as it was when the picker opened.
    val imageListState = mealViewModel.imageList.collectAsState()
    val imageList by imageListState
    // Set to true when an empty save is attempted; the shake modifier's end callback resets it to
    // false, so the next empty save shakes the icon again.
    var isShake by remember { mutableStateOf(false) }
    // These holders are passed by reference to estimateMealAi and MealPhotoSelectCallback, which
    // write into them; the delegated vals below only read them for this composition.
    val isUploadingState = remember { mutableStateOf(false) }
    var isUploading by isUploadingState
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    val aiResponseState = remember { mutableStateOf<FoodAIResponse?>(null) }
    val aiResponse by aiResponseState
    val isAICalorieState = remember { mutableStateOf(false) }
    var isAICalorie by isAICalorieState
    val aiCommentState = remember { mutableStateOf("") }
    var aiComment by aiCommentState

    DisposableEffect(chooseDate) {
        onDispose { }
    }
    // The meal type starts from the view model and is held locally afterwards; the pill selector
    // changes only this copy, which the save, the AI estimate and the camera route all read.
    var mealType = remember { mutableStateOf(mealViewModel.mealType) }

    val scope = rememberCoroutineScope()
    GLBackground(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.statusBarsPadding()) {
                // Title bar
                GLTitleBar(style = BackIconStyle.Close, onBack = {
                    navController.popBackStack()
                    keyboardController?.hide()
                }, customCenter = {
                    TitleBarDate(
                        timestamp = chooseDate,
                        onDateClick = { showDatePicker = true },
                        onPreClick = {
                            mealViewModel.setChooseDate(
                                DateUtils.getDayTimeWithOffset(chooseDate, -1)
                            )
                        },
                        onNextClick = {
                            mealViewModel.setChooseDate(
                                DateUtils.getDayTimeWithOffset(chooseDate, 1)
                            )
                        })
                }) {
                    // The add icon doubles as the save button; a valid save always ends with the
                    // screen popped and the keyboard hidden.
                    GLResImage(
                        R.mipmap.ic_add,
                        modifier = Modifier
                            .size(42.dp)
                            .shake(isShake, { isShake = false })
                            .glScaleClick {
                                // A meal with no text, images or calories is not saved, whether or
                                // not a record for the day already exists.
                                var dailyRecord = DailyRecord.getRecordByTime(chooseDate)
                                // Nothing entered: nothing to save
                                if (inputText.isEmpty() && imageList.isEmpty() && calorieInput == 0) {
                                    // Returning before any database work keeps an empty attempt
                                    // from creating a DailyRecord for the day as a side effect.
                                    GlobalTopToast.showMessage(loadStringRes(R.string.no_input_yet))
                                    isShake = true
                                    return@glScaleClick
                                }
                                // The day record is created and stored before the meal record is
                                // written, so the link set on the meal record always points at a
                                // stored day.
                                if (dailyRecord == null) {
                                    dailyRecord = DailyRecord(date = chooseDate, ymd = chooseDate.toYmd())
                                    DailyRecord.addOrUpdate(dailyRecord)
                                }
                                // An id above zero means the screen is editing an existing meal;
                                // if the lookup finds nothing, a new record is built instead, so
                                // the save never fails on a missing id.
                                val currentRecordId = mealViewModel.getCurrentRecordId()
                                val record = if (currentRecordId > 0L) {
                                    FoodMealRecord.box.get(currentRecordId)
                                        ?: FoodMealRecord(mealType = MealUtils.getMealDbName(mealType.value))
                                } else {
                                    FoodMealRecord(mealType = MealUtils.getMealDbName(mealType.value))
                                }
                                // copy replaces only the listed fields; every other field carries
                                // over from the loaded record. Any calorie above zero is stored
                                // with source "manual" and zero with "unknown", so 250 gives
                                // "manual" and an empty field gives "unknown". The photo URLs are
                                // stored as one JSON string.
                                val newRecord = record.copy(
                                    content = inputText,
                                    calorie = calorieInput,
                                    mealType = MealUtils.getMealDbName(mealType.value),
                                    calorieSource = if (calorieInput > 0) "manual" else "unknown",
                                    medias = JSON.toJSONString(imageList),
                                    updateAt = System.currentTimeMillis()
                                )
                                // The day link is set on the copy just before it is stored,
                                // because the copy is the object that addOrUpdate writes.
                                newRecord.dailyRecord.target = dailyRecord
                                FoodMealRecord.addOrUpdate(newRecord)
                                navController.popBackStack()
                                keyboardController?.hide()
                            }
                    )
                }
                Spacer(modifier = Modifier.size(6.dp))

                // Selecting a pill only updates the local meal type; nothing is saved until the
                // add icon is tapped.
                MealTypePillSelector(selectedType = mealType.value, onTypeSelected = {
                    mealType.value = it
                })
                Spacer(modifier = Modifier.size(10.dp))

                Column(
                    modifier = Modifier
                        .padding(horizontal = GLDimens.pageMargin)
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(20.dp))
                        .padding(12.dp)
                ) {
                    // Every keystroke goes straight to the view model, and the field shows the
                    // value collected back from its flow.
                    TextField(
                        value = inputText,
                        onValueChange = { text ->
                            mealViewModel.setInputText(text)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        textStyle = TextStyle(
                            color = colorResource(R.color.gl_black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W600
                        ),
                        placeholder = ComposableSingletonsMealScreen.`lambda$-2053119852`,
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent
                        )
                    )
                }
                Spacer(modifier = Modifier.size(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = GLDimens.pageMargin),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    SectionTitle(stringResource(R.string.estimated_calories_optional))

                    // The AI button checks in order: VIP status first (sending non-VIP users to
                    // the VIP screen), then text, then whether a request is already running, so a
                    // second tap during loading starts no new request.
                    Row(
                        modifier = Modifier
                            .glScaleClick {
                                if (!F.isVip()) {
                                    navController.navigateToVip()
                                    return@glScaleClick
                                }
                                // isBlank rejects text made only of spaces, while the save check
                                // uses isEmpty, so a whitespace-only description can be saved but
                                // not estimated.
                                if (inputText.isBlank()) {
                                    GlobalTopToast.showMessage(context.getString(R.string.please_input_food_first))
                                    return@glScaleClick
                                }
                                if (isLoading) {
                                    return@glScaleClick
                                }
                                // The keyboard is hidden before the request so the loading overlay
                                // and result sheet are not covered.
                                keyboardController?.hide()
                                scope.launch {
                                    // estimateMealAi gets the state holders themselves rather than
                                    // their values, so it can switch the loading flag, store the
                                    // response and open the result sheet from inside the
                                    // coroutine.
                                    estimateMealAi(
                                        isLoadingState, inputTextState, aiCommentState, mealType,
                                        aiResponseState, isAICalorieState, context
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
                // A calorie of zero is shown as an empty field, so the placeholder appears instead
                // of "0".
                GLOutlinedTextField(
                    if (calorieInput == 0) "" else calorieInput.toString(),
                    stringResource(R.string.label_estimated_calories),
                    "kcal",
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                    modifier = Modifier
                        .padding(horizontal = GLDimens.pageMargin)
                        .fillMaxWidth()
                ) {
                    // Clearing the field resets the calorie to zero; typing "0" has the same
                    // effect, and the field then shows empty again.
                    if (it.isEmpty()) {
                        mealViewModel.setCalorie(0)
                        return@GLOutlinedTextField
                    }
                    // Input longer than five characters is ignored and the previous value stays,
                    // so the largest value that can be typed is 99999.
                    if (it.length > 5) {
                        return@GLOutlinedTextField
                    }
                    // Text that does not parse as an Int, such as "12a", leaves the calorie
                    // unchanged.
                    if (it.isNotEmpty() && it.toIntOrNull() != null) {
                        mealViewModel.setCalorie(it.toInt())
                    }
                }
                Spacer(modifier = Modifier.size(15.dp))

                // Three fixed columns hold up to three photos; the add tile takes the next free
                // cell while there is room.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.padding(horizontal = GLDimens.pageMargin),
                    horizontalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    items(imageList.size) { index ->
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .background(Color.White, RoundedCornerShape(15.dp))
                                .glScaleClick {
                                    // The image viewer gets a delete callback that removes the
                                    // photo at the index it reports and writes the shorter list
                                    // back to the view model.
                                    viewImage(navController, imageViewModel, imageList, index, false, true, { removedIndex ->
                                        val list = imageList.toMutableList()
                                        list.removeAt(removedIndex)
                                        mealViewModel.setImageList(list)
                                    })
                                }
                        ) {
                            GLImage(
                                imageList[index],
                                modifier = Modifier
                                    .padding(4.dp)
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(15.dp))
                            )
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .background(colorResource(R.color.gl_orange_80), CircleShape)
                                    .padding(5.dp)
                                    .glClick(false) {
                                        // The close badge removes its own photo by position, so
                                        // removing index 1 of three photos shifts the third photo
                                        // into the second cell.
                                        val list = imageList.toMutableList()
                                        list.removeAt(index)
                                        mealViewModel.setImageList(list)
                                    }
                            ) {
                                GLResImage(
                                    R.mipmap.ic_bar_close_cartoon,
                                    modifier = Modifier.size(12.dp),
                                    color = Color.White
                                )
                            }
                        }
                    }
                    // The add tile is shown only while there are fewer than three photos, so with
                    // three photos the grid shows no add tile.
                    if (imageList.size < 3) {
                        items(1) {
                            Box(
                                modifier = Modifier
                                    .aspectRatio(1f)
                                    .background(
                                        Color(0xFFEDEDED),
                                        RoundedCornerShape(20.dp)
                                    )
                                    .glClick(false) {
                                        // Like the AI button, adding photos is limited to VIP
                                        // users; others are sent to the VIP screen before the
                                        // album opens.
                                        if (!F.isVip()) {
                                            navController.navigateToVip()
                                            return@glClick
                                        }
                                        val activity = F.activity
                                        // When F.activity is null the tap does nothing.
                                        if (activity != null) {
                                            EasyPhotos.createAlbum(activity, true, false, GlideEngine.getInstance())
                                                .setFileProviderAuthority(F.app.packageName + ".FileProvider")
                                                .setCount(3 - imageList.size)
                                                // Uploads the picked photos and appends their URLs.
                                                // The count above caps the total at three: with one
                                                // photo already present, up to two more can be picked.
                                                .start(MealPhotoSelectCallback(scope, mealViewModel, imageListState, isUploadingState))
                                        }
                                    }
                            ) {
                                GLResImage(
                                    R.mipmap.ic_inner_add,
                                    modifier = Modifier.align(Alignment.Center),
                                    color = Color(0xFF868686)
                                )
                            }
                        }
                    }
                }
            }

            // Picking a date in the wheel sets it on the view model and closes the sheet; the
            // screen then recomposes from the new chooseDate.
            CustomBottomSheet(
                show = showDatePicker,
                onDismiss = { showDatePicker = false },
                true,
                sheetContent = {
                    WheelDateDialog(
                        timeMillis = chooseDate,
                        onClose = { showDatePicker = false }
                    ) { date ->
                        mealViewModel.setChooseDate(date)
                        showDatePicker = false
                    }
                })

            // The camera button is placed in the outer Box, outside the scrolling column, so it
            // stays pinned to the bottom-right corner above the navigation bar.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(end = 15.dp, bottom = 25.dp)
                    .glScaleClick {
                        // This screen is popped before the camera is opened, so the camera
                        // replaces it in the back stack instead of sitting above it; the meal type
                        // and date travel in the route.
                        navController.popBackStack()
                        navController.navigate(
                            Screen.FoodCamera.createRoute(
                                MealUtils.getMealDbName(mealType.value),
                                chooseDate
                            )
                        )
                    }
                    .background(colorGLBlack, RoundedCornerShape(100.dp))
                    .padding(horizontal = 12.dp, vertical = 5.dp)
            ) {
                GLResImage(R.mipmap.ic_home_capture, modifier = Modifier.size(40.dp))
            }
        }
    }

    // The overlay is drawn after the main layout, so it covers the whole screen while an estimate
    // is running.
    if (isLoading) {
        AILoadingOverlay()
    }
    // The result sheet appears only when a response exists and the flag is set; both buttons clear
    // the flag, and only "use this result" copies the calorie into the view model.
    if (isAICalorie && aiResponse != null) {
        CustomBottomSheet(
            show = true,
            onDismiss = { isAICalorie = false },
            true,
            sheetContent = {
                AICalorieResultDialog(
                    calorie = aiResponse!!.calorie,
                    aiComment = aiResponse!!.aiComment,
                    onUseResult = {
                        mealViewModel.setCalorie(aiResponse!!.calorie)
                        aiComment = aiResponse!!.aiComment ?: ""
                        isAICalorie = false
                    },
                    onCancel = {
                        isAICalorie = false
                    })
            })
    }
    // The upload dialog follows isUploadingState, which MealPhotoSelectCallback sets while photos
    // upload; dismissing it only clears the flag.
    LoadingDialog(isUploading, stringResource(R.string.uploading), onDismissRequest = {
        isUploading = false
    })
}

/**
 * Draws the four meal types as pills in one row and reports taps to the caller; it holds no state
 * of its own, so the caller's selectedType decides which pill is highlighted.
 */
@Composable
fun MealTypePillSelector(
    selectedType: MealType,
    onTypeSelected: (MealType) -> Unit
) {
    val ctx = LocalContext.current
    val types = listOf(
        MealType.BREAKFAST,
        MealType.LUNCH,
        MealType.DINNER,
        MealType.SNACK
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = GLDimens.pageMargin),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        types.forEach { type ->
            val isSelected = type == selectedType
            // The when has no else branch, so adding a MealType value means adding an icon here as
            // well.
            val iconRes = when (type) {
                MealType.BREAKFAST -> R.mipmap.ic_meal_breakfast
                MealType.LUNCH -> R.mipmap.ic_meal_lunch
                MealType.DINNER -> R.mipmap.ic_meal_dinner
                MealType.SNACK -> R.mipmap.ic_meal_snack
            }
            // Only the selected pill gets the orange border, and unselected labels are drawn at
            // 60% opacity.
            Box(
                modifier = Modifier
                    .glScaleClick { onTypeSelected(type) }
                    .clip(RoundedCornerShape(31.dp))
                    .then(
                        if (isSelected) {
                            Modifier.border(2.dp, colorGLOrange2, RoundedCornerShape(31.dp))
                        } else {
                            Modifier
                        }
                    )
                    .background(Color.White)
                    .padding(horizontal = 14.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    GLResImage(iconRes, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = MealUtils.getMealDisplayName(ctx, type),
                        color = if (isSelected) {
                            colorGLBlack
                        } else {
                            colorGLBlack.copy(alpha = 0.6f)
                        },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun MealScreenPreview() {
    // The preview builds its own view model for the current time and breakfast, which the
    // inspection-mode branches in MealScreen rely on.
    MealScreen(MealViewModel(System.currentTimeMillis(), MealType.BREAKFAST))
}

/**
 * Shows an AI calorie estimate with an optional comment and two buttons; it only reports the
 * button pressed, and the caller decides what cancel and use mean.
 */
@Composable
fun AICalorieResultDialog(
    calorie: Int,
    aiComment: String?,
    onUseResult: () -> Unit,
    onCancel: () -> Unit
) {

    val ctx = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color.White,
                RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            )
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.ai_result_title),
            color = colorGLBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.W700
        )
        Spacer(modifier = Modifier.size(20.dp))

        // The estimate is shown with a tilde, so 350 is displayed as "~ 350 kcal".
        Text(
            text = String.format("~ %d kcal", calorie),
            color = Color(0xFFAD9FFF),
            fontSize = 28.sp,
            fontFamily = fontRoundedHeavy
        )

        Spacer(modifier = Modifier.size(16.dp))

        // The comment line is left out when the comment is null, empty or only spaces, so the
        // layout closes up around the spacers.
        if (!aiComment.isNullOrBlank()) {
            Text(
                text = aiComment,
                modifier = Modifier.fillMaxWidth(),
                color = colorGLBlack.copy(alpha = 0.4f),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Start,
                lineHeight = 20.sp
            )
        }

        Spacer(modifier = Modifier.size(12.dp))

        Text(
            text = stringResource(R.string.ai_result_ai_estimated_hint),
            modifier = Modifier.align(Alignment.Start),
            color = colorGLBlack.copy(alpha = 0.6f),
            fontSize = 11.sp,
            fontWeight = FontWeight.W500
        )

        Spacer(modifier = Modifier.size(24.dp))

        // The row is fixed at 50 dp high, and each button fills that height with a 25 dp corner
        // radius, which gives fully rounded ends.
        Row(
            modifier = Modifier
                .height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .border(
                        width = 1.dp,
                        color = colorResource(R.color.gl_black),
                        shape = RoundedCornerShape(25.dp)
                    )
                    .glScaleClick { onCancel() },
                contentAlignment = Alignment.Center
            ) {

                Text(stringResource(R.string.cancel), color = colorResource(R.color.gl_black), fontWeight = FontWeight.W600)
            }
            // Horizontal padding of 15 dp on an empty Spacer gives it a width of 30 dp, which is
            // the gap between the two equally weighted buttons.
            Spacer(modifier = Modifier.padding(horizontal = 15.dp))
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .background(
                        colorResource(R.color.gl_black),
                        RoundedCornerShape(25.dp)
                    )
                    .glScaleClick { onUseResult() },

                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.use_this_result), color = Color(0xFFFCA943), fontWeight = FontWeight.W600)
            }
        }
        Spacer(modifier = Modifier.size(20.dp))


    }


}


/**
 * Draws count concentric circles that each grow from the center while fading out, one after
 * another, as a looping loading indicator.
 */
@Composable
fun BallScaleMultipleIndicator(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFAD9FFF),
    count: Int = 3
) {
    // One infinite transition drives all the circles, so they share one clock and stop together
    // when the composable leaves the composition.
    val infiniteTransition = rememberInfiniteTransition(label = "ballScaleMultiple")

    // 创建多个球的动画
    val scaleAnimations = (0 until count).map { index ->
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 1500,
                    delayMillis = index * 500,
                    easing = LinearEasing
                ),
                repeatMode = RepeatMode.Restart
            ),
            label = "ball_$index"
        ).value
    }

    // Reading each animation's value during composition makes the Canvas redraw on every frame
    // with the new progress values.
    Canvas(modifier = modifier) {
        val centerX = size.width / 2
        val centerY = size.height / 2
        val center = Offset(centerX, centerY)
        // The largest radius is half the shorter side, so a fully grown circle touches the nearer
        // edges and is never clipped.
        val maxRadius = size.minDimension / 2

        // Radius grows with progress while opacity falls from 0.7 to 0; at progress 0.5 a circle
        // has half the full radius and opacity 0.35, and at progress 1 it is invisible, so
        // restarting at 0 causes no visible jump.
        scaleAnimations.forEach { progress ->
            val radius = maxRadius * progress
            val alpha = (1f - progress) * 0.7f

            drawCircle(
                color = color.copy(alpha = alpha),
                radius = radius,
                center = center
            )
        }
    }
}
