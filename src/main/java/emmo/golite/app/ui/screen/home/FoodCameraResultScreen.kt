/*
 * Shows and edits one food recognition result before it is stored as a meal.
 * FoodCameraResultScreen keeps the base result, the working item list, the meal type and the day
 * in remembered state. On every composition it rebuilds currentResult by copying the base with the
 * working items, so totals, sections and the saved meal all follow the edits. Item rows, the edit
 * sheet and the date picker change only that state, and nothing is written until the save button
 * calls saveFoodRecord. NutritionSection and label() map nutrient types to headings and strings.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import coil3.compose.AsyncImage
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.ai.FoodNutritionPer100Gram
import emmo.golite.app.entity.ai.FoodRecognitionItemResult
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.entity.ai.NutritionType
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.SectionTitle
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import kotlinx.coroutines.launch
import java.math.MathContext

/**
 * Groups nutrition types into display sections in declaration order.
 */
private enum class NutritionSection(val types: List<NutritionType>) {
    /**
     * Each type that label() maps appears in exactly one of these four lists, so the summary shows
     * every nutrient once.
     */
    MACROS(listOf(
        NutritionType.CALORIES,
        NutritionType.CARBOHYDRATES,
        NutritionType.PROTEIN,
        NutritionType.FAT,
    )),
    CARBS_DETAIL(listOf(
        NutritionType.DIETARY_FIBER,
        NutritionType.SUGAR,
        NutritionType.TRANS_FAT,
        NutritionType.SATURATED_FAT,
    )),
    VITAMINS(listOf(
        NutritionType.VITAMIN_D,
        NutritionType.VITAMIN_B6,
        NutritionType.VITAMIN_B12,
    )),
    MINERALS(listOf(
        NutritionType.SODIUM,
        NutritionType.POTASSIUM,
        NutritionType.CALCIUM,
        NutritionType.IRON,
        NutritionType.PURINE,
    )),
    ;

    @Composable
    fun title(): String {
        // There is no else branch, so adding a section will not compile until it gets a title.
        return when (this) {
            MACROS        -> stringResource(R.string.nutrition_section_macros)
            CARBS_DETAIL  -> stringResource(R.string.nutrition_section_carbs_detail)
            VITAMINS      -> stringResource(R.string.nutrition_section_vitamins)
            MINERALS      -> stringResource(R.string.nutrition_section_minerals)
        }
    }
}

/**
 * Gives the label string for each nutrient row. The when is exhaustive, so every NutritionType has
 * a mapping.
 */
@Composable
private fun NutritionType.label(): String = stringResource(
    when (this) {
        NutritionType.CALORIES -> R.string.nutrition_calories
        NutritionType.CARBOHYDRATES -> R.string.nutrition_carbs
        NutritionType.PROTEIN -> R.string.nutrition_protein
        NutritionType.FAT -> R.string.nutrition_fat
        NutritionType.DIETARY_FIBER -> R.string.nutrition_dietary_fiber
        NutritionType.SUGAR -> R.string.nutrition_sugar
        NutritionType.TRANS_FAT -> R.string.nutrition_trans_fat
        NutritionType.SATURATED_FAT -> R.string.nutrition_saturated_fat
        NutritionType.VITAMIN_D -> R.string.nutrition_vitamin_d
        NutritionType.VITAMIN_B6 -> R.string.nutrition_vitamin_b6
        NutritionType.VITAMIN_B12 -> R.string.nutrition_vitamin_b12
        NutritionType.SODIUM -> R.string.nutrition_sodium
        NutritionType.POTASSIUM -> R.string.nutrition_potassium
        NutritionType.CALCIUM -> R.string.nutrition_calcium
        NutritionType.IRON -> R.string.nutrition_iron
        NutritionType.PURINE -> R.string.nutrition_purine
    }
)

/**
 * Editable AI recognition result. It starts from the route's result, or from the stored meal when
 * recordId is above 0; items can be edited or deleted, the meal type and day changed, and saving
 * writes the meal through saveFoodRecord. A date of 0 means today.
 */
@Composable
fun FoodCameraResultScreen(result: FoodRecognitionResult?, mealType: MealType, recordId: Long, date: Long) {
    // In inspection mode a controller from rememberNavController is used instead of
    // LocalNavController.
    val navController = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val scope = rememberCoroutineScope()
    // Stays null unless a stored meal is loaded. saveFoodRecord receives it along with the other
    // state.
    val loadedRecord = remember { mutableStateOf<FoodMealRecord?>(null) }
    // The base result whose image, flags and summary the screen shows. currentResult always
    // overrides its foodItems with the working list.
    val initialResult = remember { mutableStateOf(result) }
    // A date of 0 or less means now. This is the day the meal is saved under, and the title bar
    // arrows and the picker move it.
    val currentSelectedDate = remember { mutableStateOf(if (date > 0) date else System.currentTimeMillis()) }
    // The working list. Deletes and edits replace it with a new list rather than changing it, so
    // every change goes through .value and triggers recomposition.
    val currentFoodItems = remember { mutableStateOf(result?.foodItems ?: emptyList()) }
    val currentMealType = remember { mutableStateOf(mealType) }
    // Holds at most one item id, so opening one item's detail closes any other item that was open.
    var expandedItemId by remember { mutableStateOf<String?>(null) }
    var editingItem by remember { mutableStateOf<FoodRecognitionItemResult?>(null) }
    var showDatePicker by remember { mutableStateOf(false) }

    // For a stored meal, loadFoodRecord is handed the record state, the route date, the base
    // result and the selected day. After it returns, the working list is copied from the base
    // result, replacing any items that came with the route, or becoming empty if the base is still
    // null.
    LaunchedEffect(recordId) {
        if (recordId > 0) {
            loadFoodRecord(recordId, loadedRecord, date, initialResult, currentSelectedDate)
            currentFoodItems.value = initialResult.value?.foodItems ?: emptyList()
        }
    }
    // Rebuilt on each composition. With no base result, a default-constructed
    // FoodRecognitionResult supplies everything except the items.
    val currentResult = (initialResult.value ?: FoodRecognitionResult()).copy(foodItems = currentFoodItems.value)

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.statusBarsPadding()) {
            // The title bar's arrows move the day by one through DateUtils.getDayTimeWithOffset,
            // and tapping the date opens the wheel picker sheet declared at the bottom of this
            // screen.
            GLTitleBar(
                style = BackIconStyle.Close,
                onBack = { navController.popBackStack() },
                customCenter = {
                    TitleBarDate(
                        timestamp = currentSelectedDate.value,
                        onDateClick = { showDatePicker = true },
                        onPreClick = { currentSelectedDate.value = DateUtils.getDayTimeWithOffset(currentSelectedDate.value, -1) },
                        onNextClick = { currentSelectedDate.value = DateUtils.getDayTimeWithOffset(currentSelectedDate.value, 1) },
                    )
                }
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // The image and its spacer appear only when the result has a URL. Stickers are
                // fitted whole, while photos are cropped to fill the 220 dp frame.
                currentResult.imageURL?.let { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .height(220.dp)
                            .clip(RoundedCornerShape(20.dp)),
                        contentScale = if (currentResult.isSticker) ContentScale.Fit else ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                MealTypePillSelector(selectedType = currentMealType.value, onTypeSelected = { currentMealType.value = it })
                Spacer(modifier = Modifier.height(16.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.ai_result_total_calories),
                        color = colorGLBlack60,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600
                    )
                    // toInt() truncates, so a total of 349.9 kcal shows as 349.
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = currentResult.total(NutritionType.CALORIES).toInt().toString(),
                            color = colorGLBlack,
                            fontSize = 40.sp,
                            fontFamily = fontRoundedHeavy
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "kcal",
                            modifier = Modifier.padding(bottom = 6.dp),
                            fontSize = 20.sp,
                            fontFamily = fontRoundedHeavy
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Once every item is deleted, a no-result card replaces the detected-food and
                // nutrition sections; the advice and disclaimer still show.
                if (currentFoodItems.value.isEmpty()) {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(20.dp))
                            .padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(stringResource(R.string.ai_no_result_title), color = colorGLBlack, fontSize = 16.sp, fontWeight = FontWeight.W600)
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(stringResource(R.string.ai_no_result_subtitle), color = colorGLBlack60, fontSize = 13.sp)
                    }
                } else {
                    SectionTitle(stringResource(R.string.ai_detected_food_title))
                    Column(
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(20.dp))
                            .padding(vertical = 6.dp)
                    ) {
                        // Delete removes every item carrying this id. Detail toggles
                        // expandedItemId between this id and null.
                        currentFoodItems.value.forEach { item ->
                            FoodItemRow(
                                item = item,
                                expanded = expandedItemId == item.id,
                                onDetail = { expandedItemId = if (expandedItemId == item.id) null else item.id },
                                onEdit = { editingItem = item },
                                onDelete = { currentFoodItems.value = currentFoodItems.value.filter { it.id != item.id } }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    SectionTitle(stringResource(R.string.ai_nutrition_details_title))
                    Column(
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(20.dp))
                            .padding(16.dp)
                    ) {
                        // Sections appear in enum declaration order. Each value comes from
                        // currentResult.total, which sees only the working items.
                        NutritionSection.entries.forEach { section ->
                            Text(section.title(), color = colorGLBlack, fontSize = 14.sp, fontWeight = FontWeight.W700)
                            Spacer(modifier = Modifier.height(6.dp))
                            section.types.forEach { type -> NutritionRow(type, currentResult.total(type)) }
                            Spacer(modifier = Modifier.height(10.dp))
                        }
                    }
                }
                // The advice block is shown only when the summary is not blank.
                if (currentResult.dietarySummary.isNotBlank()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    SectionTitle(stringResource(R.string.ai_result_ai_advice))
                    Text(
                        text = currentResult.dietarySummary,
                        modifier = Modifier
                            .padding(horizontal = GLDimens.pageMargin)
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(20.dp))
                            .padding(16.dp),
                        color = colorGLBlack60,
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.ai_disclaimer),
                    modifier = Modifier.padding(horizontal = GLDimens.pageMargin),
                    color = colorGLBlack60,
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.height(20.dp))
            }
            // Stays below the scrolling column, because that column takes weight(1f) of the
            // height.
            Row(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(horizontal = GLDimens.pageMargin, vertical = 12.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp)
            ) {
                // Retake only pops this screen, discarding every edit made here.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .background(Color.White, RoundedCornerShape(25.dp))
                        .glScaleClick { navController.popBackStack() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.ai_result_btn_retake), color = colorGLBlack, fontWeight = FontWeight.W600)
                }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .background(colorGLBlack, RoundedCornerShape(25.dp))
                        .glScaleClick {
                            // Saving an empty list is refused with a toast; nothing is stored and
                            // no navigation happens.
                            if (currentFoodItems.value.isEmpty()) {
                                GlobalTopToast.showMessage(loadStringRes(R.string.nothing_to_save))
                                return@glScaleClick
                            }
                            scope.launch {
                                // Navigation runs only after saveFoodRecord returns inside this
                                // coroutine.
                                saveFoodRecord(currentResult, currentSelectedDate, currentFoodItems, loadedRecord, currentMealType)
                                // Back to the screen that opened the camera, or to the meal list.
                                if (!navController.popBackStack(Screen.FoodCamera.route, true)) {
                                    navController.popBackStack()
                                }
                            }
                        },
                    contentAlignment = Alignment.Center,
                    content = { ComposableSingletonsFoodCameraResultScreen.`lambda$-1650553547`() }
                )
            }
        }
        // Picking a date replaces the selected day; closing the picker leaves the day unchanged.
        CustomBottomSheet(showDatePicker, { showDatePicker = false }) {
            WheelDateDialog(
                timeMillis = currentSelectedDate.value,
                onClose = { showDatePicker = false },
                onSelectDate = {
                    currentSelectedDate.value = it
                    showDatePicker = false
                }
            )
        }
        // Open while an item is being edited. Dismissing clears editingItem, and the let covers
        // the frame in which it has just become null.
        CustomBottomSheet(editingItem != null, { editingItem = null }) {
            editingItem?.let { item ->
                FoodItemEditSheet(item, currentFoodItems) { editingItem = null }
            }
        }
    }
}

/**
 * One recognised food: name, weight and calories, with detail, edit and delete buttons; detail
 * unfolds the item's own nutrition.
 */
@Composable
private fun FoodItemRow(
    item: FoodRecognitionItemResult,
    expanded: Boolean,
    onDetail: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // The subtitle truncates weight and calories to whole numbers, so 150.7 g shows as 150g.
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.foodName, color = colorGLBlack, fontSize = 15.sp, fontWeight = FontWeight.W600)
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "${item.weightInGrams.toInt()}g · ${item.total(NutritionType.CALORIES).toInt()}kcal",
                    color = colorGLOrange2,
                    fontSize = 13.sp,
                    fontFamily = fontRoundedHeavy
                )
            }
            Box(Modifier.padding(start = 10.dp).glScaleClick { onDetail() }) {
                ComposableSingletonsFoodCameraResultScreen.`lambda$-771389606`()
            }
            Box(Modifier.padding(start = 10.dp).glScaleClick { onEdit() }) {
                ComposableSingletonsFoodCameraResultScreen.`lambda$-1403209789`()
            }
            Box(Modifier.padding(start = 10.dp).glScaleClick { onDelete() }) {
                ComposableSingletonsFoodCameraResultScreen.`lambda$-110376975`()
            }
        }
        if (expanded) {
            Spacer(modifier = Modifier.height(8.dp))
            // The detail lists every NutritionType, not just one section's types, each taken from
            // the item's own total.
            NutritionType.entries.forEach { type -> NutritionRow(type, item.total(type)) }
            // Advice shows only when it is present and not blank.
            item.dietAdvice?.takeIf { it.isNotBlank() }?.let {
                Spacer(modifier = Modifier.height(6.dp))
                Text(it, color = colorGLBlack60, fontSize = 13.sp, lineHeight = 18.sp)
            }
        }
    }
}

@Composable
private fun NutritionRow(type: NutritionType, value: Double) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
    ) {
        // Example of the formatting: 0.1 + 0.2 is stored as 0.30000000000000004, which becomes
        // 0.300 and prints as 0.3. Likewise 0.0012345 becomes 0.00123. A value of exactly 1.0 also
        // takes the rounding path.
        Text(type.label(), modifier = Modifier.weight(1f), color = colorGLBlack60, fontSize = 13.sp)
        // Amounts above 1 come rounded to two places from total(); smaller ones keep three
        // significant digits, so they lose floating-point noise without being cut to 0.
        val shown = if (value > 1.0) value else value.toBigDecimal().round(MathContext(3)).toDouble()
        Text("$shown${type.getUnit()}", color = colorGLBlack, fontSize = 13.sp, fontWeight = FontWeight.W600)
    }
}

/**
 * Edits one item's name, weight and calories per 100 g; confirm writes the changed copy back into
 * the item list.
 */
@Composable
private fun FoodItemEditSheet(
    item: FoodRecognitionItemResult,
    currentFoodItems: MutableState<List<FoodRecognitionItemResult>>,
    onClose: () -> Unit,
) {
    // Keyed on item.id, so opening the sheet for a different item resets all three fields to that
    // item's values.
    var name by remember(item.id) { mutableStateOf(item.foodName) }
    var weight by remember(item.id) { mutableStateOf(item.weightInGrams.toInt().toString()) }
    // A missing per-100 g calorie value starts empty and must be filled in before confirming.
    var calories by remember(item.id) { mutableStateOf(item.nutritionPer100Grams.calories?.toInt()?.toString() ?: "") }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .padding(20.dp)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.edit_food_info), color = colorGLBlack, fontSize = 18.sp, fontWeight = FontWeight.W700)
        Spacer(modifier = Modifier.height(16.dp))
        GLOutlinedTextField(name, stringResource(R.string.food_name_label), "", modifier = Modifier.fillMaxWidth()) {
            name = it
        }
        Spacer(modifier = Modifier.height(10.dp))
        GLOutlinedTextField(
            weight, stringResource(R.string.weight_label_g), "g",
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Input longer than five characters is rejected and the old text is kept. Shorter
            // input is stripped to digits, so 12a5 becomes 125, which caps the weight at 99999 g.
            if (it.length <= 5) weight = it.filter { c -> c.isDigit() }
        }
        Spacer(modifier = Modifier.height(10.dp))
        GLOutlinedTextField(
            calories, stringResource(R.string.per_100g_calories), "kcal",
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Calories per 100 g follow the same five-character, digits-only rule as the weight.
            if (it.length <= 5) calories = it.filter { c -> c.isDigit() }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(colorGLBlack, RoundedCornerShape(25.dp))
                .glScaleClick {
                    // The checks run in this order, and only the first missing field is reported.
                    val message = when {
                        name.isBlank() -> R.string.please_input_food_name
                        weight.isEmpty() -> R.string.please_input_food_weight
                        calories.isEmpty() -> R.string.please_input_food_calories
                        else -> null
                    }
                    if (message != null) {
                        GlobalTopToast.showMessage(loadStringRes(message))
                        return@glScaleClick
                    }
                    val nutrition: FoodNutritionPer100Gram = item.nutritionPer100Grams.copy(calories = calories.toDouble())
                    // The name is trimmed only here, after the blank check ran on the untrimmed
                    // text.
                    val edited = item.copy(foodName = name.trim(), weightInGrams = weight.toDouble(), nutritionPer100Grams = nutrition)
                    // The item is replaced by id inside a new list, so the screen's totals
                    // recompute on the next composition.
                    currentFoodItems.value = currentFoodItems.value.map { if (it.id == item.id) edited else it }
                    onClose()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.confirm), color = Color(0xFFFCA943), fontWeight = FontWeight.W600)
        }
    }
}

@Preview
@Composable
fun FoodCameraResultScreenPreview() {
    // recordId 0 skips loading, so the preview shows just this one-item result for today.
    FoodCameraResultScreen(
        FoodRecognitionResult(
            foodItems = listOf(
                FoodRecognitionItemResult(
                    foodName = "Rice",
                    weightInGrams = 150.0,
                    nutritionPer100Grams = FoodNutritionPer100Gram(calories = 116.0, carbohydrates = 25.9)
                )
            )
        ),
        MealType.LUNCH, 0L, System.currentTimeMillis()
    )
}
