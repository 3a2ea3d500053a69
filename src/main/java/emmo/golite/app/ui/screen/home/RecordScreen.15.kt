package emmo.golite.app.ui.screen.home

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.MealType
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.view.GLIcon
import emmo.golite.app.view.GLRoundRectJustifiedText
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.viewmodel.RecordViewModel

/*
 * Draws one meal tile, loads its data for the selected day and handles taps.
 */
@Composable
fun EatGridItem(modifier: Modifier, mealType: MealType) {
    // Preview rendering provides no navigation host or activity, so each dependency below has a
    // standalone fallback when this is true.
    val inPreview = LocalInspectionMode.current
    val navController = if (inPreview) rememberNavController() else LocalNavController.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val activity = if (inPreview) null else LocalActivity.current
    // Scoping the ViewModel to the activity lets every meal tile share one RecordViewModel and one
    // selected day. The cast assumes the hosting activity is a ComponentActivity.
    val viewModel = if (inPreview) RecordViewModel(true) else viewModel<RecordViewModel>(activity as ComponentActivity)
    val currentSelectDay = viewModel.currentSelectDay.collectAsState()
    // These values are not keyed on the day. After a day change they keep the previous day's data
    // until the effect below writes new values.
    var hasAnyRecordInDay by remember { mutableStateOf(false) }
    var hasRecord by remember { mutableStateOf(false) }
    var defaultProtein by remember { mutableStateOf("") }
    var imageList by remember {
        mutableStateOf(emptyList<String>())
    }
    var defaultCalorie by remember { mutableStateOf(0) }

    val mealIcon = when (mealType) {
        MealType.BREAKFAST -> R.mipmap.ic_meal_breakfast
        MealType.LUNCH -> R.mipmap.ic_meal_lunch
        MealType.DINNER -> R.mipmap.ic_meal_dinner
        MealType.SNACK -> R.mipmap.ic_meal_snack
    }

    // This re-runs whenever the selected day changes. Compose cancels the previous run before
    // starting the new one, so a slow load for an old day cannot finish after the current one.
    LaunchedEffect(currentSelectDay.value) {
        updateData(
            mealType,
            currentSelectDay,
            changeHasAnyRecordInDay = { hasAnyRecordInDay = it },
            changeHasRecord = { hasRecord = it },
            changeDefaultProtein = { defaultProtein = it },
            changeDefaultCalorie = { defaultCalorie = it },
            changeImageList = { imageList = it },
        )
    }

    GLScaleClickable(
        modifier = modifier
            .fillMaxWidth()
            .height(135.dp),
        onClick = remember(navController, currentSelectDay, mealType) {
            {
                onMealClick(navController, mealType, hasAnyRecordInDay, currentSelectDay)
            }
        }
    ) {
        ConstraintLayout(
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(22.5.dp))
                .background(Color(0x33C1D9EC))
        ) {
            val (icon, circle, topText, bottomText, dottedLineMiddle, dottedLineLeft, dottedLineRight) = createRefs()
            // Created during composition because the Canvas draw block below cannot call
            // composables.
            val textMeasurer = rememberTextMeasurer()
            val isNoRecord = !hasRecord
            GLIcon(
                modifier = Modifier
                    .size(22.dp)
                    .constrainAs(icon) {
                        top.linkTo(parent.top, 12.dp)
                        start.linkTo(parent.start, 12.dp)
                    },
                tint = Color(252, 252, 255, 217),
                id = mealIcon
            )
            // Empty layout. A dashed line runs through the vertical centre, "add" sits above it
            // and "no record" below it. Despite the names, topText is the lower line here.
            if (isNoRecord) {
                Canvas(
                    modifier = Modifier
                        .constrainAs(dottedLineMiddle) {
                            start.linkTo(parent.start)
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                        .fillMaxWidth()
                        .padding(horizontal = 16.5.dp),
                ) {
                    // Dash intervals are raw pixels (5px on, 5px off), so the dash length changes
                    // with screen density.
                    drawLine(
                        color = Color(115, 119, 118),
                        start = Offset(0f, center.y),
                        end = Offset(size.width, center.y),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f))
                    )
                }
                Text(
                    modifier = Modifier.constrainAs(topText) {
                        top.linkTo(dottedLineMiddle.bottom, 5.5.dp)
                        start.linkTo(dottedLineMiddle.start)
                        end.linkTo(dottedLineMiddle.end)
                    },
                    text = stringResource(id = R.string.home_screen_no_record),
                    color = Color(180, 180, 180),
                    fontSize = 12.sp,
                    maxLines = 1,
                )
                Text(
                    modifier = Modifier.constrainAs(bottomText) {
                        bottom.linkTo(dottedLineMiddle.top, 5.5.dp)
                        start.linkTo(dottedLineMiddle.start)
                        end.linkTo(dottedLineMiddle.end)
                    },
                    text = stringResource(id = R.string.btn_add).uppercase(),
                    color = Color(92, 92, 92),
                    maxLines = 1,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Visible,
                )
            } else {
                GLIcon(
                    modifier = Modifier
                        .constrainAs(circle) {
                            top.linkTo(parent.top, 12.dp)
                            end.linkTo(parent.end, 12.dp)
                        }
                        .size(14.dp)
                        .background(if (hasRecord) Color(115, 119, 118) else Color(190, 190, 190))
                        .padding(2.dp),
                    id = if (hasRecord) R.mipmap.ic_check else R.mipmap.ic_plus,
                    tint = Color(255, 255, 255, 212),
                    imageSavePercent = 0.5f
                )
                Canvas(
                    modifier = Modifier
                        .constrainAs(dottedLineLeft) {
                            // Top and bottom are inset 11dp into the 22dp icon, so both edges meet
                            // at the icon's midline. The canvas has no height of its own, so
                            // center.y is 0 and the line is drawn level with the icon's centre.
                            start.linkTo(icon.end, 8.dp)
                            top.linkTo(icon.top, 11.dp)
                            end.linkTo(circle.start, 8.dp)
                            bottom.linkTo(icon.bottom, 11.dp)
                            width = Dimension.fillToConstraints
                        }
                        .fillMaxWidth()
                        .padding(end = 8.dp),
                ) {
                    drawLine(
                        color = Color(115, 119, 118),
                        start = Offset(0f, center.y),
                        end = Offset(size.width, center.y),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f)),
                    )
                }
                Canvas(
                    modifier = Modifier
                        .constrainAs(dottedLineRight) {
                            start.linkTo(circle.end, 8.dp)
                            end.linkTo(parent.end, 12.dp)
                            // The -3.5dp margins extend the band equally above and below the 14dp
                            // circle. The zero-height line stays centred on the circle.
                            top.linkTo(circle.top, (-3.5).dp)
                            bottom.linkTo(circle.bottom, (-3.5).dp)
                            width = Dimension.fillToConstraints
                        }
                        .fillMaxWidth(),
                ) {
                    drawLine(
                        color = Color(115, 119, 118),
                        start = Offset(0f, center.y),
                        end = Offset(size.width, center.y),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f))
                    )
                }
                GLRoundRectJustifiedText(
                    modifier = Modifier
                        .constrainAs(topText) {
                            top.linkTo(dottedLineLeft.bottom, 12.dp)
                            start.linkTo(icon.start)
                            end.linkTo(parent.end, 12.dp)
                            // Tying the bottom to bottomText keeps this label between the dashed
                            // row and the bar, with 12dp of space on each side.
                            bottom.linkTo(bottomText.top, 12.dp)
                            width = Dimension.fillToConstraints
                        },
                    background = Color(40, 40, 40, 246),
                    text = stringResource(id = mealType.typeName),
                    foreground = Color(254, 254, 254),
                    fontSize = 16.sp,
                    cornerRadius = 8.dp,
                    verticalPadding = 2.dp,
                    horizontalPadding = 2.dp,
                    justified = true,
                    multiTextUpperAlignAnchor = Triple(
                        stringResource(id = mealType.typeName),
                        0.26f,
                        14.dp
                    )
                )
                Canvas(
                    modifier = Modifier
                        .constrainAs(bottomText) {
                            start.linkTo(icon.start)
                            top.linkTo(icon.bottom, 12.dp)
                            end.linkTo(parent.end, 12.dp)
                            bottom.linkTo(parent.bottom, 17.dp)
                            width = Dimension.fillToConstraints
                            // The bar is fixed at 10dp tall and stretches across the full
                            // available width.
                            height = Dimension.value(10.dp)
                        }
                ) {
                    val width = size.width
                    val height = size.height
                    if (imageList.isNotEmpty()) {
                        // With one or two images the left segment is light, and with three or more
                        // it is dark. The right segment is always light.
                        val leftColor = when (imageList.size) {
                            1, 2 -> Color(242, 242, 244, 217)
                            else -> Color(49, 48, 50, 169)
                        }
                        // The left segment covers 64% of the width and the right segment starts at
                        // 66%, leaving a 2% gap. For example, at 300px width the left segment
                        // spans 0–192px, the gap 192–198px, and the right segment 198–300px.
                        drawRoundRect(
                            color = leftColor,
                            topLeft = Offset(0f, 0f),
                            size = Size(width * 0.64f, height),
                            cornerRadius = CornerRadius(x = 6.dp.toPx(), y = 6.dp.toPx())
                        )
                        drawRoundRect(
                            color = Color(242, 242, 244, 217),
                            topLeft = Offset(width * 0.66f, 0f),
                            size = Size(width * 0.34f, height),
                            cornerRadius = CornerRadius(x = 6.dp.toPx(), y = 6.dp.toPx())
                        )
                    } else {
                        drawRoundRect(
                            color = Color(242, 242, 244, 217),
                            topLeft = Offset(0f, 0f),
                            size = Size(width, height),
                            cornerRadius = CornerRadius(x = 6.dp.toPx(), y = 6.dp.toPx())
                        )
                    }
                    val textLayoutResult = textMeasurer.measure(
                        text = buildAnnotatedString {
                            pushStyle(
                                SpanStyle(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W400,
                                    lineHeight = 14.sp,
                                )
                            )
                            pushStyle(
                                SpanStyle(
                                    color = Color(115, 118, 117),
                                )
                            )
                            // Protein is shown only when there are images. Otherwise only the
                            // calorie value and its unit appear.
                            if (imageList.isNotEmpty()) {
                                append("$defaultProtein, ")
                            }
                            append("$defaultCalorie")
                            // Only the colour span is closed here. The unit is drawn with the
                            // colour from the TextStyle but keeps the font-size span until the
                            // final pop.
                            pop()
                            // Uses context.getString because stringResource is a composable and
                            // cannot be called inside the draw block.
                            append(" ${context.getString(R.string.config_profile_record_calorie_unit)}")
                            pop()
                        },
                        style = TextStyle(
                            color = Color(115, 118, 117),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W400,
                        ),
                        maxLines = 1
                    )
                    drawText(
                        textLayoutResult = textLayoutResult,
                        topLeft = Offset((width * 0.66f - textLayoutResult.size.width) / 2, 0f),
                    )
                }
            }
        }
    }
}
