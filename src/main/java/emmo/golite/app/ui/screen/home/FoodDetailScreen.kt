/*
 * Shows one day's food records grouped by meal, with the day's calorie total, date switching,
 * camera and manual-add entries, and swipe-to-delete behind a confirmation sheet. FoodDetailScreen
 * collects the chosen date from MealViewModel. Each date change runs LoadMealsEffect on the IO
 * dispatcher with two state holders, allMeals and allMealsKCal, which the screen then renders. The
 * records are grouped per MealType and drawn by MealGroupSection, with one MealItemCard per
 * record. A confirmed delete goes back up through onDelete to DeleteMealAction, which gets the
 * same date and state holders as the loader.
 */
package emmo.golite.app.ui.screen.home

import android.os.Build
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.alibaba.fastjson.JSONArray
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.recognitionResult
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.SwipeDeleteContainer
import emmo.golite.app.view.TitleBarDate
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.WheelDateDialog
import emmo.golite.app.viewmodel.MealViewModel
import emmo.golite.base.extensions.toYmd
import emmo.golite.base.view.CustomBottomSheet
import emmo.golite.base.view.wheelpicker.utils.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen entry point. The day's records and total live in screen-local remembered state, while the
 * chosen date and the meal type used by the add buttons come from the view model.
 */
@Composable
fun FoodDetailScreen(mealViewModel: MealViewModel) {
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    // In inspection mode a locally remembered controller is used instead of LocalNavController.
    // isPreview does not change within a composition, so this conditional composable call keeps a
    // stable call order.
    val controller = if (isPreview) rememberNavController() else LocalNavController.current
    val chooseDate = mealViewModel.chooseDate.collectAsState();
    // Set true by tapping the title date, and reset by the sheet's dismiss, the wheel's close, or
    // a date selection.
    var showDatePicker = remember { mutableStateOf(false) }
    // 饮食记录，按餐次分组展示
    val allMeals = remember { mutableStateOf<List<FoodMealRecord>>(emptyList()) }
    // Starts at 0 and keeps the last loaded value until a load writes a new one. The header shows
    // this value, not a sum of the groups.
    val allMealsKCal = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    // Read directly from the view model, not collected as state. Both add buttons use it for the
    // route's meal type, whichever groups are shown.
    val mealType = mealViewModel.mealType

    // Recomputed only when allMeals gets a new list. Groups follow MealType.entries order, not
    // record order, and a type is included only if some record's mealType equals getMealDbName for
    // it. Empty groups are skipped, and records matching no type are dropped. Example: two records
    // with the db name of one type plus one record matching none gives a single pair holding the
    // two records.
    val filteredAndGroupedMeals = remember(allMeals.value) {
        val grouped = allMeals.value.groupBy { it.mealType }
        MealType.entries.mapNotNull { type ->
            val meals = grouped[MealUtils.getMealDbName(type)]
            if (!meals.isNullOrEmpty()) {
                type to meals
            } else null
        }
    }

    // Keyed on the chosen date, so a new date cancels any running load and starts another. The
    // loader is given the preview flag, the date state and both holders, then invoked with the IO
    // coroutine scope.
    LaunchedEffect(chooseDate.value) {
        withContext(Dispatchers.IO) {
            LoadMealsEffect(isPreview, chooseDate, allMeals, allMealsKCal)(this)
        }
    }

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.statusBarsPadding()
        ) {
            // Previous and next shift the date by one day with getDayTimeWithOffset. setChooseDate
            // changes the collected date, which restarts the load effect above.
            GLTitleBar(
                style = BackIconStyle.Back,
                customCenter = {
                    TitleBarDate(
                        chooseDate.value,
                        onDateClick = { showDatePicker.value = true },
                        onPreClick = { mealViewModel.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate.value, -1)) },
                        onNextClick = { mealViewModel.setChooseDate(DateUtils.getDayTimeWithOffset(chooseDate.value, 1)) }
                    )
                },
                onBack = { controller.popBackStack() }
            )
            // A plain scrolling Column, so every group and card is composed at once rather than
            // lazily.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(modifier = Modifier.size(10.dp))
                val isToday = chooseDate.value.toYmd() == System.currentTimeMillis().toYmd()
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.calories_intake),
                        color = colorGLBlack,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Shows the loaded total in a large rounded font, with "kcal" padded 6dp
                        // up from the row's bottom edge.
                        Text(
                            text = allMealsKCal.value.toString(),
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
                    Spacer(modifier = Modifier.height(20.dp))
                    // 拍照 / 手动添加入口
                    Row(
                        modifier = Modifier
                            .background(colorGLOrange2, RoundedCornerShape(31.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The camera route takes the meal type first and the date second. The
                        // manual-add route below takes them the other way round, so the order must
                        // match each createRoute.
                        GLResImage(
                            resId = R.mipmap.ic_home_capture,
                            modifier = Modifier
                                .size(38.dp)
                                .glScaleClick(onClick = {
                                    controller.navigate(
                                        Screen.FoodCamera.createRoute(
                                            MealUtils.getMealDbName(mealType),
                                            chooseDate.value
                                        )
                                    )
                                }),
                            color = Color.White
                        )
                        Spacer(modifier = Modifier.width(7.dp))
                        GLResImage(
                            resId = R.mipmap.ic_edit_add,
                            modifier = Modifier
                                .size(38.dp)
                                .glScaleClick(onClick = {
                                    controller.navigate(
                                        Screen.Meal.createRoute(
                                            chooseDate.value,
                                            MealUtils.getMealDbName(mealType)
                                        )
                                    )
                                }),
                            color = Color.White
                        )
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = GLDimens.pageMargin)
                ) {
                    // Each (type, records) pair gets its own section followed by a 16dp gap,
                    // including after the last group.
                    filteredAndGroupedMeals.forEach { (type, records) ->
                        MealGroupSection(
                            type = type,
                            records = records,
                            date = chooseDate.value,
                            navController = controller,
                            onDelete = { deletedMeal ->
                                scope.launch(Dispatchers.IO) {
                                    // Runs on the IO dispatcher inside the composition's scope, so
                                    // leaving the screen cancels it. It receives the deleted
                                    // record, the date state and both holders.
                                    DeleteMealAction(deletedMeal, chooseDate, allMeals, allMealsKCal)()
                                }
                            }
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
                Spacer(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .height(20.dp)
                )
            }
        }
        // 底部选择弹窗
        CustomBottomSheet(
            show = showDatePicker.value,
            onDismiss = { showDatePicker.value = false },
            dragClose = true
        ) {
            // Drawn after the main column inside GLBackground, so it overlays the page. Picking a
            // date updates the view model and closes the sheet in one step.
            WheelDateDialog(
                timeMillis = chooseDate.value,
                onClose = { showDatePicker.value = false },
                onSelectDate = {
                    mealViewModel.setChooseDate(it)
                    showDatePicker.value = false
                }
            )
        }
    }
}

/**
 * 按餐次分组展示列表
 */
@Composable
fun MealGroupSection(
    type: MealType,
    records: List<FoodMealRecord>,
    date: Long,
    navController: NavController,
    onDelete: (FoodMealRecord) -> Unit,
) {
    // Header and list for one meal. The header total is recomputed here from this group's own
    // records.
    val context = LocalContext.current
    val displayText = MealUtils.getMealDisplayName(context, type)
    // Sum of this group's calorie values. For example, records of 350 and 120 give a header of
    // "470kcal".
    val totalKcal = records.sumOf { it.calorie }
    Column(modifier = Modifier.fillMaxWidth()) {
        // 餐次 + kcal 标题
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, end = 0.dp, top = 20.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon comes from mealIconRes, so each MealType must have a mapping there.
            GLResImage(
                resId = mealIconRes(type),
                modifier = Modifier
                    .padding(start = 12.dp, end = 6.dp)
                    .size(28.dp)
            )
            Text(text = displayText, color = colorGLBlack60, fontSize = 15.sp, fontWeight = FontWeight.W600)
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "${totalKcal}kcal",
                color = colorGLOrange2,
                fontSize = 15.sp,
                fontFamily = fontRoundedHeavy
            )
        }
        // 同餐次下的记录列表
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(20.dp))
                .clip(shape = RoundedCornerShape(20.dp)),
        ) {
            // Each record gets a swipe container keyed by its id. A divider is drawn only between
            // items, so three records get two dividers, after index 0 and index 1.
            records.forEachIndexed { index, record ->
                SwipeDeleteContainer(
                    key = record.id,
                    content = {
                        MealItemCard(
                            meal = record,
                            onClick = {
                                if (record.recognitionResultData != null) {
                                    // A record carrying recognition data reopens the camera result
                                    // screen by record id and meal type. The date is not passed on
                                    // this route.
                                    navController.navigate(
                                        Screen.FoodCameraResult.createRouteFromRecord(
                                            recordId = record.id,
                                            mealType = record.mealType
                                        )
                                    )
                                } else {
                                    // Records without recognition data open the manual meal editor
                                    // for that record, with the section's date and the record's
                                    // stored meal type.
                                    navController.navigate(
                                        Screen.Meal.createRoute(
                                            date = date,
                                            mealType = record.mealType,
                                            recordId = record.id
                                        )
                                    )
                                }
                            }
                        )
                    },
                    onDelete = {
                        // 确认
                        GlobalDialog.show { bsVisible ->
                            CustomBottomSheet(
                                show = bsVisible,
                                onDismiss = { GlobalDialog.dismiss() },
                                dragClose = false
                            ) {
                                // Both buttons dismiss the global dialog, and only confirm then
                                // calls onDelete. Since dragClose is false, the sheet cannot be
                                // dragged away.
                                BottomConfirmDialog(
                                    title = stringResource(R.string.pk_talk_delete_confirm_title),
                                    message = stringResource(R.string.selftalk_clear_all_subtitle),
                                    onClose = {
                                        GlobalDialog.dismiss()
                                    },
                                    onConfirm = {
                                        GlobalDialog.dismiss()
                                        // 删除当前项
                                        onDelete(record)
                                    })
                            }
                        }
                    }
                )
                if (index < records.size - 1) {
                    GLDivider(16.dp)
                }
            }
        }
    }
}

/**
 * This is a when expression over the enum, so it must stay exhaustive. A new MealType entry needs
 * an icon here before the code compiles.
 */
private fun mealIconRes(type: MealType): Int = when (type) {
    MealType.BREAKFAST -> R.mipmap.ic_meal_breakfast
    MealType.LUNCH -> R.mipmap.ic_meal_lunch
    MealType.DINNER -> R.mipmap.ic_meal_dinner
    MealType.SNACK -> R.mipmap.ic_meal_snack
}

/**
 *  饮食记录条目（按 FoodMealRecord.medias 展示图片）
 */
@Composable
fun MealItemCard(
    meal: FoodMealRecord,
    onClick: () -> Unit
) {
    // The whole card is the click target. Padding is applied after glScaleClick, so the padded
    // area is clickable too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glScaleClick(onClick = onClick)
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // An empty content string shows the "no input yet" placeholder, and long text
                // stops at five lines.
                Text(
                    text = meal.content.ifEmpty { stringResource(R.string.no_input_yet) },
                    color = colorGLBlack60,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W600,
                    maxLines = 5
                )

                Spacer(modifier = Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The calorie number and "kcal" share a top-aligned row, with the unit
                        // pulled to the bottom and lifted 2.5dp to sit on the number's baseline.
                        Text(
                            text = meal.calorie.toString(),
                            color = colorGLBlack,
                            fontSize = 23.sp,
                            fontFamily = fontRoundedHeavy,
                            lineHeight = 23.sp
                        )
                        Text(
                            text = "kcal",
                            modifier = Modifier
                                .align(Alignment.Bottom)
                                .padding(bottom = 2.5.dp),
                            color = colorGLBlack,
                            fontSize = 12.sp,
                            fontFamily = fontRoundedHeavy,
                            lineHeight = 12.sp
                        )
                    }
                    // AI 推断标签
                    if (meal.calorieSource == "ai" || meal.recognitionResultData != null) {
                        Spacer(modifier = Modifier.width(6.dp))
                        // The AI tag appears when calorieSource is exactly "ai" or the record has
                        // recognition data; either one is enough.
                        Row(
                            modifier = Modifier
                                .background(Color(0x33AE9FFF), RoundedCornerShape(20.dp))
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            GLResImage(
                                resId = R.mipmap.ai_logo,
                                Modifier.size(15.dp)
                            )
                            Text(
                                text = "AI",
                                color = Color(0xFFAE9FFF),
                                fontSize = 13.sp,
                                fontFamily = fontRoundedHeavy,
                                lineHeight = 13.sp
                            )
                        }
                    }
                }
            }
        }

        // medias holds a JSON array of strings, parsed with fastjson. A null or empty string
        // yields an empty list without parsing. The preview's "[]" also parses to empty, so no
        // image row is drawn.
        val medias = when (meal.medias.isNullOrEmpty()) {
            true -> emptyList()
            else -> JSONArray.parseArray(meal.medias, String::class.java)
        }
        if (medias.isNotEmpty()) {
            Spacer(modifier = Modifier.height(6.dp))
            // isSticker is true only when recognitionResult is non-null and its flag is true. A
            // missing result therefore falls to the clipped image branch.
            val analysis = meal.recognitionResult
            val isSticker = analysis?.isSticker == true
            Row(
                modifier = Modifier
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the first three URLs are shown. With five entries, the fourth and fifth are
                // never drawn.
                medias.take(3).forEach { mediaUrl ->
                    val cellModifier = Modifier.size(70.dp)
                    // Stickers are drawn unclipped with Fit scaling plus a soft shadow. Other
                    // media go through GLImage clipped to a 20dp rounded square.
                    if (isSticker) {
                        val context = LocalContext.current
                        // One request object serves both the shadow and the visible image below.
                        val imageRequest = ImageRequest.Builder(context)
                            .data(mediaUrl)
                            .crossfade(true)
                            .build()
                        val contentScale = ContentScale.Fit
                        Box(
                            modifier = cellModifier,
                            contentAlignment = Alignment.TopStart
                        ) {
                            // 贴纸阴影
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // The shadow is a copy of the sticker tinted black at 12% alpha,
                                // offset 1dp right and 3dp down, and blurred 4dp. It is only added
                                // from Android 12 (S), since Modifier.blur has no effect on
                                // earlier versions and the copy would show as a hard dark outline.
                                AsyncImage(
                                    model = imageRequest,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .offset(x = 1.dp, y = 3.dp)
                                        .blur(4.dp),
                                    contentScale = contentScale,
                                    colorFilter = ColorFilter.tint(Color.Black.copy(alpha = 0.12f))
                                )
                            }
                            // Drawn after the shadow inside the Box, so it sits on top at full
                            // size.
                            AsyncImage(
                                model = imageRequest,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = contentScale
                            )
                        }
                    } else {
                        // The 70dp cell is clipped to rounded corners, unlike the sticker branch.
                        GLImage(
                            res = mediaUrl,
                            modifier = cellModifier.clip(RoundedCornerShape(20.dp))
                        )
                    }
                }
            }
        }
    }
}

//region Preview

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun FoodDetailItemPreview() {
    Box(
        modifier = Modifier
            .padding(16.dp)
            .background(GLColor.bg)
    ) {
        // The sample record has an empty media array, so no image row is shown. Its "ai" source
        // shows the AI tag, and as the only record it gets no divider and a header of 350kcal.
        val previewMealRecord = emmo.golite.app.entity.db.FoodMealRecord(
            content = "Avocado Toast and a cup of black coffee. Enjoying a very healthy morning.",
            mealType = "breakfast",
            medias = "[]",
            calorieSource = "ai",
            calorie = 350,
        )
        // An empty onDelete lets the swipe and confirmation flow render without touching any data.
        MealGroupSection(
            type = MealType.BREAKFAST,
            records = listOf(previewMealRecord),
            date = System.currentTimeMillis(),
            navController = rememberNavController(),
            onDelete = {}
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun FoodDetailScreenPreview() {
    // The view model is built directly with the current time and BREAKFAST. In inspection mode the
    // screen swaps in a remembered nav controller and passes the preview flag to the loader.
    FoodDetailScreen(MealViewModel(System.currentTimeMillis(), MealType.BREAKFAST))
}
//endregion
