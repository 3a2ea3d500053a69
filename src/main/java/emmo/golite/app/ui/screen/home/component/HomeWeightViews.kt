/*
 * Draws two home-screen weight widgets with Jetpack Compose: a swipeable row of weeks with one
 * weight bar per day, and a large arc showing progress toward a target weight together with the
 * selected day's weight, BMI and body fat. Both widgets load records through WeightRecord queries
 * and subscribe to the ObjectBox store, so any WeightRecord change re-runs the query and refreshes
 * their Compose state; the subscription is cancelled when the composable leaves. WeightProgress
 * keeps its data in a set of remembered MutableStates that the private updateWeightState helper
 * fills. Taps go to the private handlers at the end of the file, which set the selected date on
 * the activity-scoped HomeViewModel before opening a dialog.
 */
package emmo.golite.app.ui.screen.home.component

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.MockData
import emmo.golite.app.database.ObjectBox
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.WeekDayRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.utils.BMIUtils
import emmo.golite.app.utils.GLBodyInfoUtils
import emmo.golite.app.utils.L
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.WeekData
import emmo.golite.app.utils.WeightDiffUtils
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLWeightUnitText
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.viewmodel.HomeViewModel
import emmo.golite.base.extensions.getDay
import emmo.golite.base.extensions.toYmd
import java.util.Locale
import kotlin.math.min

/**
 * Pager of weeks: page index selects an entry of allWeekData, so the pager state's page count must
 * not exceed allWeekData.size. currentDay marks the selected day, and hideWeight masks the numbers
 * but still draws the bars and trend icons.
 */
@Composable
fun WeightPager(
    pageState: PagerState,
    allWeekData: List<WeekData>,
    currentDay: Long,
    hideWeight: Boolean = false,
    onItemClick: (WeekDayRecord) -> Unit
) {
    // In the preview inspector there is no database, so mock week data is used and no subscription
    // is made.
    val isPreview = LocalInspectionMode.current
    HorizontalPager(
        state = pageState, modifier = Modifier.fillMaxWidth()
    ) { index ->
        val weekData = allWeekData[index]
        // Remembered without a key, so each page loads its week once and afterwards changes only
        // through the store observer below.
        val weekState =
            remember {
                mutableStateOf(
                    if (isPreview) MockData.mockWeekRecord
                    else WeightRecord.getWeekRecordByTime(weekData.weekStartTimestamp)
                )
            }

        // Keyed on Unit, so the subscription is made once per page composition. Every WeightRecord
        // write re-queries this page's week by weekStartTimestamp and replaces weekState, which
        // recomposes the bars.
        DisposableEffect(Unit) {
            val subscription = if (!isPreview) {
                ObjectBox.store.subscribe(WeightRecord::class.java)
                    .observer { change ->
                        val newWeekRecord = WeightRecord.getWeekRecordByTime(
                            weekData.weekStartTimestamp
                        )
                        weekState.value = newWeekRecord
                    }
            } else null
            // Cancelling on dispose stops pages that scroll out of composition from receiving
            // further store callbacks.
            onDispose {
                subscription?.cancel()
            }
        }

        // 一周统计 - 每天一个矩形条
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // One column per entry in dayRecordList; days without a record still get a column with
            // the no-weight icon.
            weekState.value.dayRecordList.forEach { day ->
                val handleDayClick = remember(onItemClick, day) {
                    {
                        onItemClick(day)
                    }
                }
                // Tapping anywhere in a day's column reports that WeekDayRecord. The 78dp pill
                // gets a 2dp orange border only when currentDay and the day fall on the same toYmd
                // date.
                Column(
                    modifier = Modifier.glClick(false, onClick = handleDayClick),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 体重矩形条
                    Column(
                        modifier = Modifier
                            .height(78.dp)
                            .width(40.dp)
                            .background(
                                color = Color.White,
                                shape = RoundedCornerShape(44.dp)
                            ).border(
                                if (currentDay.toYmd() == day.timestamp.toYmd()) 2.dp else 0.dp,
                                if (currentDay.toYmd() == day.timestamp.toYmd()) colorResource(R.color.gl_orange_80) else Color.Transparent,
                                shape = RoundedCornerShape(44.dp)
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The 8dp spacer is repeated in both branches so the icon and the number
                        // start at the same height.
                        if (day.weightRecord == null) {
                            Spacer(modifier = Modifier.height(8.dp))
                            // 如果没有体重数据，显示无体重图标
                            Image(
                                painter = painterResource(id = R.mipmap.ic_no_weight),
                                contentDescription = null,
                                modifier = Modifier.size(12.dp)
                            )
                        } else {
                            Spacer(modifier = Modifier.height(8.dp))
                            // With auto size the weight shrinks from 10sp down to 4sp to fit on
                            // one line inside the 40dp pill minus 4dp padding on each side.
                            BasicText(
                                modifier = Modifier.padding(horizontal = 4.dp),
                                text = if (hideWeight) "**"
                                else day.weightRecord.getPreferWeight().kg2Unit().glDecimalString(),
                                maxLines = 1,
                                autoSize = TextAutoSize.StepBased(minFontSize = 4.sp, maxFontSize = 10.sp),
                                style = TextStyle(
                                    color = colorResource(R.color.gl_black_60),
                                    fontSize = 10.sp,
                                )
                            )
                        }
                        // Weighted box takes the pill height left over after the label and the
                        // bottom 5dp spacer; the bar is aligned to its bottom so taller bars grow
                        // upward.
                        Box(modifier = Modifier.weight(1f)) {
                            // 与当天之前最近一次称重比较，没有则与 lastRecord 比较
                            if (day.weightRecord != null) {
                                // 当天之前最近一次称重
                                val lastRecord =
                                    weekState.value.dayRecordList
                                        .lastOrNull { it.weightRecord != null && it.weightRecord!!.date < day.timestamp }

                                // Trend compares with the last earlier day of this week, in list
                                // order, whose record date is before this day's timestamp, then
                                // with the week's lastRecord, then falls back to 0.0. Example:
                                // previous 70.2 and today 69.8 in the display unit give -0.4, so a
                                // green bar with a down icon.
                                val weightDiff = (lastRecord?.let {
                                    day.weightRecord!!.getPreferWeight().kg2Unit() -
                                            it.weightRecord!!.getPreferWeight().kg2Unit()
                                }
                                    ?: weekState.value.lastRecord?.let {
                                        day.weightRecord!!.getPreferWeight().kg2Unit() -
                                                it.getPreferWeight().kg2Unit()
                                    }
                                    ?: 0.0)

                                // Days with no record map to Double.MAX_VALUE so they never win;
                                // this branch runs only when the current day has a record, so at
                                // least one non-null record exists and the !! holds.
                                val minWeight = weekState.value.dayRecordList.minBy {
                                    it.weightRecord?.getPreferWeight() ?: Double.MAX_VALUE
                                }.weightRecord!!.getPreferWeight()
                                val maxWeight = weekState.value.dayRecordList.maxBy {
                                    it.weightRecord?.getPreferWeight() ?: Double.MIN_VALUE
                                }.weightRecord!!.getPreferWeight()
                                // Height uses getPreferWeight without kg2Unit, so the 5-per-26dp
                                // scale is in the stored unit, not the displayed one.
                                val currentWeight = day.weightRecord.getPreferWeight()
                                // Lightest day gets 32dp and each 5 units above it adds 26dp.
                                // Example: minimum 60 and weight 62 give 32 + 0.4 * 26 = 42.4dp;
                                // weight 65 gives 58dp.
                                val barHeight =
                                    32 + (currentWeight - minWeight) / 5 * 26

                                // Capped at 58dp, so every weight 5 or more units above the week's
                                // minimum draws the same full-height bar.
                                val finalHeight = min(barHeight, 58.0)
                                L.d("minWeight: $minWeight, weight: $currentWeight, height: $barHeight, finalHeight: $finalHeight")

                                // 体重条，高度随体重变化
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.BottomCenter)
                                        .height(finalHeight.dp)
                                        .width(32.dp)
                                        .background(
                                            color = if (weightDiff <= 0) colorResource(R.color.gl_green_50)
                                            else colorResource(R.color.gl_orange_30),
                                            shape = CircleShape
                                        ),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // An exact zero, including the case where no earlier record
                                    // exists, shows a dash; any other difference shows the up or
                                    // down icon tinted orange or green.
                                    if (weightDiff == 0.0) {
                                        // 体重无变化时不显示上升或下降图标
                                        Text(
                                            "—",
                                            modifier = Modifier.align(Alignment.Center),
                                            color = colorResource(R.color.gl_green),
                                            fontSize = 10.sp
                                        )
                                    } else
                                        Image(
                                            painter = painterResource(id = if (weightDiff > 0) R.mipmap.ic_weight_up else R.mipmap.ic_weight_down),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .padding(top = 6.dp)
                                                .align(Alignment.TopCenter),
                                            colorFilter = ColorFilter.tint(
                                                if (weightDiff > 0) colorResource(R.color.gl_orange)
                                                else colorResource(R.color.gl_green)
                                            )
                                        )

                                }
                            }
                        }
                        // Keeps the bar bottom 5dp above the pill's lower edge.
                        Spacer(modifier = Modifier.height(5.dp))
                    }
                    // 日期
                    Spacer(modifier = Modifier.height(6.dp))
                    // Date chip: today and selected gives a solid orange_80 background, selected
                    // but not today gives orange_30, and every other day, today included when it
                    // is not selected, stays transparent.
                    Box(
                        modifier = Modifier
                            .width(36.dp)
                            .height(18.dp)
                            .background(
                                when {
                                    // Dates are compared by their toYmd values, so times within
                                    // the same calendar day count as equal.
                                    day.timestamp.toYmd() == System.currentTimeMillis()
                                        .toYmd() && // it is today
                                            currentDay.toYmd() == day.timestamp.toYmd() -> // it is selected
                                        colorResource(R.color.gl_orange_80)

                                    // it is selected
                                    currentDay.toYmd() == day.timestamp.toYmd() -> colorResource(R.color.gl_orange_30)
                                    else -> Color.Transparent
                                }, RoundedCornerShape(20.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Day-of-month number shrinks between 14sp and 8sp to fit the 36dp by 18dp
                        // chip.
                        BasicText(
                            modifier = Modifier.align(Alignment.Center),
                            text = day.timestamp.getDay().toString(),
                            autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 14.sp),
                            style = TextStyle(
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 14.sp,
                                color = if (day.timestamp.toYmd() == System.currentTimeMillis().toYmd()) {
                                    // it is today
                                    if (currentDay.toYmd() == System.currentTimeMillis().toYmd()) Color.White // it is selected
                                    else colorResource(R.color.gl_orange_80)
                                } else when {
                                    // it is selected
                                    currentDay.toYmd() == day.timestamp.toYmd() -> {
                                        // Selected day that is not today.
                                        colorResource(R.color.gl_orange_80)
                                    }
                                    // is in the future
                                    day.timestamp.toYmd() >= System.currentTimeMillis().toYmd() -> colorResource(R.color.gl_black_40)

                                    // is in the past
                                    else -> {
                                        // Days before today that are not selected; days from today
                                        // on use black_40 in the branch above.
                                        colorResource(R.color.gl_black)
                                    }
                                }
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Large weight summary for currentDay: arc progress toward the target weight, a tappable head icon
 * that toggles hiding through onClick, the weight number, BMI and body fat, and a message line.
 * isHidden replaces every number with asterisks.
 */
@Composable
fun WeightProgress(
    currentDay: Long,
    isHidden: Boolean = false,
    onClick: () -> Unit = {}
) {
    // Preview builds a bare HomeViewModel; at runtime the view model is scoped to the hosting
    // activity, which must be a ComponentActivity or the cast throws.
    val isPreview = LocalInspectionMode.current
    val viewModel: HomeViewModel = if (isPreview) HomeViewModel() else viewModel(
        viewModelStoreOwner = LocalActivity.current as ComponentActivity
    )
    val config =
        if (isPreview) AppConfigProvider.previewAppConfig else AppConfigProvider.appConfig

    // These states are written only by updateWeightState; selectDayState is a copy of currentDay
    // that the store observer reads.
    val selectDayState = remember { mutableStateOf(currentDay) }
    val recordState = remember { mutableStateOf<WeightRecord?>(null) }
    val recentState = remember { mutableStateOf<WeightRecord?>(null) }
    val progressState = remember { mutableStateOf(0f) }
    val weightDiffState = remember { mutableStateOf(0.0) }

    // BMI is 0.0 when the selected day has no record; onBmiClick relies on that zero to show the
    // toast instead of the dialog.
    val weightRecord = recordState.value
    val bmi = if (weightRecord != null) GLBodyInfoUtils.getBMI(weightRecord.getPreferWeight()) else 0.0
    // currentBmi holds the bmi from the latest composition and is handed to the click handler.
    val currentBmi = rememberUpdatedState(bmi)
    val bmiType = BMIUtils.getBMIType(bmi)
    // Head icon: hidden states differ only by whether a record exists; otherwise a positive
    // difference shows the heavier icon and zero or a negative difference shows the lighter one.
    val weightHead =
        if (isHidden) {
            if (weightRecord == null) R.mipmap.ic_main_weight_hidden_empty
            else R.mipmap.ic_main_weight_hidden
        } else {
            if (weightRecord == null) R.mipmap.ic_main_weight_null
            else if (weightDiffState.value > 0) R.mipmap.ic_main_weight_more
            else R.mipmap.ic_main_weight_less
        }
    // Without a record the text is 0.0 formatted by glDecimalString and drawn in light grey by
    // weightStyle.
    val weightString =
        if (isHidden) "***"
        else if (weightRecord == null) 0.0.glDecimalString()
        else weightRecord.getPreferWeight().kg2Unit().glDecimalString()
    val weightStyle = TextStyle(
        color = if (weightRecord == null) Color(0xFFD6D6D6) else colorResource(R.color.gl_black_90),
        fontSize = 54.sp,
        fontFamily = fontRoundedBold,
        fontWeight = FontWeight.W600,
        lineHeight = 54.sp,
    )

    // Keyed on currentDay, so a new selected day disposes the old subscription and runs this
    // again. selectDayState must be set before updateWeightState, because that helper reads the
    // day from it.
    DisposableEffect(currentDay) {
        L.d("currentSelectDay: $currentDay")
        selectDayState.value = currentDay
        updateWeightState(selectDayState, recordState, recentState, weightDiffState, progressState)
        val subscription = if (!isPreview) {
            ObjectBox.store.subscribe(WeightRecord::class.java)
                .observer {
                    updateWeightState(
                        selectDayState,
                        recordState,
                        recentState,
                        weightDiffState,
                        progressState
                    )
                }
        } else null
        // Cancels the store subscription when the key changes or the composable leaves.
        onDispose {
            subscription?.cancel()
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Fixed 280dp by 150dp area shared by the arc and the text stacked over it.
        val arcSize = Modifier
            .width(280.dp)
            .height(150.dp)
        Box(
            modifier = arcSize, contentAlignment = Alignment.TopStart
        ) {
            // progressState comes from updateWeightState and is passed on without clamping here;
            // see that helper for its range.
            FlattenArcProgress(
                progress = progressState.value,
                modifier = Modifier.fillMaxSize(),
                backgroundColor = Color(0xFFEDEDED),
                progressColor = Color(0xFF84D298),
                strokeWidth = 14.dp,
                thumbRadius = 7.dp,
            )

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(35.dp))
                // In the preview the tap does nothing. At runtime it first records that the hide
                // tip has been seen, which removes the tip bubble below, and then calls onClick.
                Image(
                    modifier = Modifier.size(46.dp).glScaleClick(
                        onClick = {
                            if (!isPreview) {
                                UserStore.setHasShownHideWeightTips(true)
                                onClick()
                            }
                        }
                    ),
                    painter = painterResource(weightHead),
                    contentDescription = null
                )
                // Tapping the number row opens the weight dialog for the selected day.
                Spacer(modifier = Modifier.height(3.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.glScaleClick(
                        onClick = { onOpenWeightDialog(viewModel, selectDayState) }
                    )
                ) {
                    // When hidden, the asterisks are pushed down 18dp, since they sit higher than
                    // digits in this 54sp style.
                    Text(
                        text = weightString,
                        modifier = Modifier.offset(y = if (isHidden) 18.dp else 0.dp),
                        style = weightStyle
                    )

                    // Unit label reuses the weight style at 22sp and sits on the row's bottom
                    // edge.
                    GLWeightUnitText(
                        style = weightStyle.copy(
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 22.sp,
                        ),
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .padding(start = 3.dp, bottom = 8.dp)
                    )
                }
            }

            // The bubble is drawn only while the flag read from UserStore is false and the weight
            // is visible; in the preview the flag counts as true, so the bubble is never drawn
            // there.
            val shouldShowTip = if (isPreview) false else UserStore.getHasShownHideWeightTips()

            if (!isHidden && !shouldShowTip) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Empty weighted spacer takes the left half so the bubble sits in the right
                    // half of the arc area.
                    Spacer(Modifier.weight(1f))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Box(
                            modifier = Modifier
                                .background(Color(0xFFFFECD4), RoundedCornerShape(15.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Text is limited to two lines.
                            Text(
                                stringResource(R.string.tip_tap_to_hide_weight),
                                color = Color(0xFFFF9500),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W600,
                                lineHeight = 15.sp,
                                maxLines = 2
                            )
                        }
                        // Arrow under the bubble, shifted 15dp to the right.
                        GLResImage(
                            R.mipmap.ic_tip_arrow,
                            modifier = Modifier
                                .width(12.dp)
                                .offset(x = 15.dp)
                        )
                    }
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            // 体重没有数据
            if (recordState.value == null) {
                // Empty state: a link that opens the weight dialog on the selected day in place of
                // the BMI and body fat values.
                val goToRecord = stringResource(R.string.go_to_record)
                // Remembered per view model; the lambda reads selectDayState when tapped, so a
                // stale day is never captured.
                val handleGoToRecord = remember(viewModel) {
                    { onGoToRecord(viewModel, selectDayState) }
                }
                //记录
                Text(
                    text = goToRecord,
                    modifier = Modifier.glScaleClick(
                        onClick = handleGoToRecord
                    ),
                    color = colorResource(R.color.gl_orange_80),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 13.sp
                )

                Image(
                    painter = painterResource(id = R.mipmap.ic_small_arrow_right),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(colorResource(R.color.gl_black_40))
                )
            } else {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // BMI is shown with Double.toString, so its digits are whatever
                    // GLBodyInfoUtils.getBMI returns.
                    val bmiString = if (isHidden) "***" else bmi.toString()
                    //BMI
                    val annotatedString = buildAnnotatedString {
                        // Label span is grey; the value span takes the color BMIUtils gives for
                        // the BMI category.
                        withStyle(
                            style = SpanStyle(
                                color = colorResource(R.color.gl_black_40), // 特定颜色
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append("BMI:")
                        }
                        withStyle(
                            style = SpanStyle(
                                color = BMIUtils.getColor(bmiType), // 设置特定颜色
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append(bmiString)
                        }
                    }

                    // Keys include bmi, so the handler is rebuilt whenever the computed BMI
                    // changes.
                    val handleBmiClick = remember(bmi, viewModel, currentBmi) {
                        { onBmiClick(bmi, viewModel, currentBmi) }
                    }
                    BasicText(
                        text = annotatedString,
                        modifier = Modifier.glScaleClick(
                            onClick = handleBmiClick
                        )
                    )

                    Image(
                        painter = painterResource(id = R.mipmap.ic_small_arrow_right),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gl_black_40))
                    )

                    Spacer(modifier = Modifier.width(20.dp))
                    //体脂率
                    val fat = if (weightRecord != null) GLBodyInfoUtils.getBodyFat(weightRecord) else 0.0
                    // Value color depends on a stored bfpValue above zero, independent of what
                    // getBodyFat returns: teal when present, grey otherwise.
                    val hasFat = weightRecord != null && weightRecord.bfpValue > 0
                    // Locale.US keeps the decimal point a dot on every device locale. Example:
                    // 23.456 becomes "23.5%".
                    val fatString = if (isHidden) "***" else String.format(Locale.US, "%.1f%%", fat)
                    val annotatedFatString = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = colorResource(R.color.gl_black_40), // 特定颜色
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            // Localized label followed by a colon.
                            append("${stringResource(R.string.body_fat_percentage)}:")
                        }
                        withStyle(
                            style = SpanStyle(
                                color = if (hasFat) Color(0xFF30B0C7) else Color(0xFFA0ADB6), // 设置特定颜色
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append(fatString)
                        }
                    }

                    // Like the record link, the handler reads selectDayState at tap time.
                    val handleBodyFatClick = remember(viewModel) {
                        { onBodyFatClick(viewModel, selectDayState) }
                    }
                    BasicText(
                        text = annotatedFatString,
                        modifier = Modifier.glScaleClick(
                            onClick = handleBodyFatClick
                        )
                    )
                    // Arrow hint after the body fat value.
                    Image(
                        painter = painterResource(id = R.mipmap.ic_small_arrow_right),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gl_black_40))
                    )
                }
            }
        }
        // Gap above the message line.
        Spacer(Modifier.height(15.dp))
        // Preview uses fixed sample text. At runtime WeightDiffUtils builds the message from
        // currentDay, the day's record, the most recent earlier record and the hidden flag.
        val homeWeightDisplay =
            if (isPreview) "下午好，你已经达成目标体重110.0斤，太棒了！继续保持好状态，不要松懈哦" else WeightDiffUtils.getHomeWeightDisplay(
                currentDay, weightRecord, recentState.value, isHidden
            )
        // Minimum height of 40dp keeps the layout from jumping between one-line and two-line
        // messages.
        Text(
            text = homeWeightDisplay,
            modifier = Modifier
                .padding(horizontal = 14.dp)
                .heightIn(min = 40.dp),
            color = colorResource(R.color.gl_black_40),
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 15.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Renders WeightProgress for the current time on the app background, with the preview paths above.
 */
@Preview
@Composable
fun WeightProgressPreview() {
    // Fills the preview canvas.
    GLBackground(modifier = Modifier.fillMaxSize()) {
        WeightProgress(currentDay = System.currentTimeMillis())
    }
}

/**
 * Loads the selected day's record and the most recent one before it, then derives the trend and
 * the arc progress. Callers must set selectDayState first.
 */
private fun updateWeightState(
    selectDayState: MutableState<Long>,
    recordState: MutableState<WeightRecord?>,
    recentState: MutableState<WeightRecord?>,
    weightDiffState: MutableState<Double>,
    progressState: MutableState<Float>
) {
    // Both queries use the same selected timestamp, so record and recent record always describe
    // the same day.
    recordState.value = WeightRecord.getDayRecordByTime(selectDayState.value)
    recentState.value = WeightRecord.getRecentRecordBefore(selectDayState.value)
    // The sign of this difference drives the head icon: only a value above zero chooses the
    // heavier icon.
    weightDiffState.value = WeightDiffUtils.getWeightDiff(recordState.value, recentState.value)
    // Without a record the progress is 0. Equal initial and target weights give 1, which avoids
    // dividing by zero. Otherwise the value is the fraction of the planned loss achieved, e.g.
    // initial 80, target 60, current 70 gives 10 / 20 = 0.5. Nothing clamps it, so a current
    // weight of 85 gives -0.25.
    progressState.value = if (recordState.value == null) 0f else
        if (F.user.safeUserInitialWeight() == F.user.safeUserTargetWeight()) 1f
        else (F.user.safeUserInitialWeight() - recordState.value!!.getPreferWeight()).toFloat() / (F.user.safeUserInitialWeight() - F.user.safeUserTargetWeight()).toFloat()
}

/**
 * Sets the default date before showing the dialog, so the dialog opens on the selected day, not on
 * today.
 */
private fun onOpenWeightDialog(viewModel: HomeViewModel, selectDayState: MutableState<Long>) {
    viewModel.setWeightDialogDefaultDate(selectDayState.value)
    viewModel.showWeightDialog()
}

/**
 * Same two view model calls as onOpenWeightDialog, preceded by a call to L.d with the selected
 * day.
 */
private fun onGoToRecord(viewModel: HomeViewModel, selectDayState: MutableState<Long>) {
    L.d("当前选择的日期是：${selectDayState.value.toYmd()}")
    viewModel.setWeightDialogDefaultDate(selectDayState.value)
    viewModel.showWeightDialog()
}

/**
 * A positive BMI opens the BMI dialog with the latest value from bmiState; zero or below shows a
 * top toast asking the user to set a height first.
 */
private fun onBmiClick(bmi: Double, viewModel: HomeViewModel, bmiState: State<Double>) {
    if (bmi > 0) viewModel.showBmiDialog(bmiState.value)
    else GlobalTopToast.showMessage("请先设置身高")
}

/**
 * Passes the selected day's timestamp to the body fat dialog.
 */
private fun onBodyFatClick(viewModel: HomeViewModel, selectDayState: MutableState<Long>) {
    viewModel.showBodyFatDialog(selectDayState.value)
}
