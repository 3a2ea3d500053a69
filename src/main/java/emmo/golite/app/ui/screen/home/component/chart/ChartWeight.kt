/*
 * Builds the weight-chart section of the home screen with Compose and the Vico chart library.
 * ChartWeight collects the weight records from ChartViewModel and computes the change between the
 * last and first record. Inside a LaunchedEffect it pushes the converted weights into a
 * CartesianChartModelProducer, then lays out the target and change blocks, the range selector, the
 * line chart and the bottom statistics. Chart derives its y range from the data and the target
 * weight, and uses each x value as an index into that same list for axis labels and marker text.
 * ChartSelectBlock adds view-model wiring and a VIP check to a stateless dropdown, while
 * ChartWeightBottom looks up the view model again to derive the count, average, maximum and
 * minimum.
 */
package emmo.golite.app.ui.screen.home.component.chart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.cartesian.rememberVicoScrollState
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisGuidelineComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisLabelComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisTickComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberBottom
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberStart
import com.patrykandpatrick.vico.compose.cartesian.layer.point
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLine
import com.patrykandpatrick.vico.compose.common.fill
import com.patrykandpatrick.vico.compose.common.insets
import com.patrykandpatrick.vico.compose.common.component.rememberLineComponent
import com.patrykandpatrick.vico.compose.common.component.rememberShapeComponent
import com.patrykandpatrick.vico.compose.common.component.rememberTextComponent
import com.patrykandpatrick.vico.compose.common.shader.verticalGradient
import com.patrykandpatrick.vico.core.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.core.cartesian.CartesianMeasuringContext
import com.patrykandpatrick.vico.core.cartesian.axis.Axis
import com.patrykandpatrick.vico.core.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.core.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.core.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.core.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.core.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.core.cartesian.data.lineSeries
import com.patrykandpatrick.vico.core.cartesian.decoration.HorizontalLine
import com.patrykandpatrick.vico.core.cartesian.layer.LineCartesianLayer
import com.patrykandpatrick.vico.core.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.core.cartesian.marker.DefaultCartesianMarker
import com.patrykandpatrick.vico.core.common.Fill
import com.patrykandpatrick.vico.core.common.Position
import com.patrykandpatrick.vico.core.common.shape.CorneredShape
import com.patrykandpatrick.vico.core.common.shader.ShaderProvider
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.ChartRange
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.preferWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.home.component.calendar.ItemBlock
import emmo.golite.app.ui.theme.axisLineColor
import emmo.golite.app.ui.theme.axisTextColor
import emmo.golite.app.ui.theme.fontRoundedBoldTypeface
import emmo.golite.app.ui.theme.guidelineColor
import emmo.golite.app.utils.L
import emmo.golite.app.utils.WeightDiffUtils
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLDropdownMenu
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.StrokeText
import emmo.golite.app.viewmodel.ChartViewModel
import emmo.golite.base.extensions.toMonthDay3
import emmo.golite.base.extensions.toYmdCN
import java.text.DecimalFormat

private val RangeProvider =
    CartesianLayerRangeProvider.fixed(minY = 55.0, maxY = 100.0)

/**
 * The quoted percent sign is literal text, so a value is printed with at most two decimals
 * followed by "%"; for example 72.456 becomes "72.46%".
 */
private val YDecimalFormat = DecimalFormat("#.##'%'")
private val StartAxisValueFormatter =
    CartesianValueFormatter.decimal(YDecimalFormat)
private val MarkerValueFormatter =
    DefaultCartesianMarker.ValueFormatter.default(YDecimalFormat)


/**
 * Screen section for weight. In normal runs the view model comes from viewModel(), so
 * ChartWeightBottom below resolves the same instance from the same owner and reads the same list.
 */
@Composable
fun ChartWeight() {
    // 记录列表
    val inspectionMode = LocalInspectionMode.current
    // In preview the view model is constructed directly, so it is a fresh instance that is not
    // tied to any ViewModelStoreOwner.
    val viewModel: ChartViewModel = if (inspectionMode) {
        ChartViewModel(true)
    } else {
        viewModel<ChartViewModel>()
    }

    // Preview seeding runs again on every recomposition, and each run replaces both lists with a
    // single default record, so the chart always has one point to draw.
    if (inspectionMode) {
        viewModel.setWeightList(listOf(WeightRecord()))
        viewModel.setWaterList(mapOf("" to listOf(WaterRecord())))
    }

    // collectAsState makes every new list emitted by the flow recompose this function and restart
    // the keyed remembers and the effect below.
    val weightList by viewModel.weightList.collectAsState()

    // 计算变化量
    val weightChange by remember (weightList) {
        // The last record is passed first and the first record second. An empty list yields 0.0,
        // which falls into the green branch of changeColor. Because remember is keyed on
        // weightList, a new derivedStateOf is created for each list.
        derivedStateOf {
            if (weightList.size > 0)
                WeightDiffUtils.getWeightDiff(weightList.last(), weightList.first())
            else
                0.0
        }
    }

    // Both values are read directly on each recomposition, not observed as state. A change to the
    // target or the unit shows only when something else triggers recomposition.
    val weightTarget = F.user.safeUserTargetWeight().kg2Unit()
    val unit = AppConfigProvider.appConfig.weightUnit.toDisplayString()

    // The producer is remembered once, so the chart host keeps the same instance while data is
    // replaced through transactions.
    val modelProducer = remember { CartesianChartModelProducer() }

    // The effect is keyed on the list, so a new list cancels any running transaction and starts
    // another. An empty list still sends a single 0.0 point, so the chart always has a model; the
    // marker formatter in Chart relies on that placeholder.
    LaunchedEffect(weightList) {
        modelProducer.runTransaction {
            lineSeries {
                if (weightList.isNotEmpty())
                    series(weightList.map { it.preferWeight.kg2Unit() })
                else
                    series(listOf(0.0))
            }
        }
    }

    // Only a strictly positive change is orange. Zero or a loss is green.
    val changeColor =
        if (weightChange > 0) colorResource(R.color.gl_orange) else colorResource(R.color.gl_green)

    Column {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {

            // Target weight, already converted to the display unit, is shown next to a flag icon.
            ChartTopBlock(
                title = weightTarget.glDecimalString(),
                subTitle = unit,
                icon = R.mipmap.ic_chart_flag,
                des = stringResource(R.string.target_weight)
            )

            // Weight change uses changeColor for both the number and the unit.
            ChartTopBlock(
                title = weightChange.glDecimalString(),
                subTitle = unit,
                color = changeColor,
                subColor = changeColor,
                icon = R.mipmap.ic_chart_good,
                des = stringResource(R.string.weight_change)
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Passes the view model so the selector can read and change the current range.
        ChartSelectBlock(viewModel)

        Spacer(modifier = Modifier.height(13.dp))

        // Legend row: an orange dot followed by the weight label with the unit appended directly.
        Row (
            Modifier.padding(start = GLDimens.pageMargin),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(colorResource(R.color.gl_orange_50), CircleShape)
            )

            Spacer(modifier = Modifier.width(5.dp))

            Text(
                text = stringResource(R.string.weight) + unit,
                fontSize = 9.sp,
                fontWeight = FontWeight.W600
            )
        }

        // The same weightList that fed the producer is passed in. The axis and marker formatters
        // index into it by x value, so both must come from one list.
        Chart(
            modelProducer,
            weightList,
            Modifier
                .padding(horizontal = GLDimens.pageMargin)
                .height(250.dp))

        Spacer(modifier = Modifier.height(20.dp))

        Box(Modifier.fillMaxWidth().padding(horizontal = GLDimens.pageMargin)) {

            // Statistics grid. It resolves its own view model instead of receiving the list.
            ChartWeightBottom()
        }

        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Draws a green horizontal decoration at the user's target weight, in the display unit, with a
 * label at its top-right end.
 */
@Composable
private fun rememberHorizontalLine(): HorizontalLine {
    val line = rememberLineComponent(
        fill = fill(colorResource(R.color.gl_green)),
        thickness = 1.2f.dp,
    )
    val target = stringResource(R.string.target)
    val targetStr = F.user.safeUserTargetWeight().kg2Unit()
    val unit = AppConfigProvider.appConfig.weightUnit.toDisplayString()
    val labelComponent = rememberTextComponent(
        color = colorResource(R.color.gl_green),
        textSize = 10.sp,
        margins = insets(start = 6.dp), // 文字往右偏移，避免贴边
        padding = insets(start = 8.dp, end = 8.dp, bottom = 2.dp)
    )

    // remember is keyed on the target, unit and string read above, so the y value and the label
    // text follow them.
    return remember(targetStr, unit, target) {
        // Both lambdas capture the values from this composition. The remember keys make sure a new
        // HorizontalLine is built when they change. For example, with a target of 65.0 the label
        // reads the target string, then the formatted 65.0, then the unit, all without spaces.
        HorizontalLine(
            y = { targetStr },
            line = line,
            labelComponent = labelComponent,
            label = { "$target$targetStr$unit" },
            horizontalLabelPosition = Position.Horizontal.End,
            verticalLabelPosition = Position.Vertical.Top,
        )
    }
}

/**
 * Line chart of weights with a pill-shaped point at each record, an orange gradient under the
 * line, and scrolling turned off by the false passed to rememberVicoScrollState.
 */
@Composable
private fun Chart(
    modelProducer: CartesianChartModelProducer,
    weightList: List<WeightRecord>,
    modifier: Modifier = Modifier
) {
    val unit = AppConfigProvider.appConfig.weightUnit.toDisplayString()

    // 范围合适
    val fixRange by remember(weightList) {
        derivedStateOf {
            if (weightList.isNotEmpty()) {
                // Each weight is converted with kg2Unit before taking min and max, so the range is
                // in the same unit as the plotted series.
                val min = weightList.minOf { it.preferWeight.kg2Unit() }
                val max = weightList.maxOf { it.preferWeight.kg2Unit() }

                val weightTarget = F.user.safeUserTargetWeight().kg2Unit()

                // 确定范围
                val realMin =
                    if (min > weightTarget) {
                        weightTarget
                    } else {
                        min
                    }

                // 确定范围
                val realMax =
                    if (max < weightTarget) {
                        weightTarget
                    } else {
                        max
                    }

                // Dividing by 10 and truncating with toInt drops the ones digit, and 10 is then
                // added on each side. For example, min 62.4, max 71.8 and target 58 give realMin
                // 58 and realMax 71.8. That yields displayMin 5*10-10 = 40 and displayMax 7*10+10
                // = 80. The space above the highest value is therefore more than 0 and at most 10.
                val displayMin = (realMin / 10).toInt() * 10 - 10
                val displayMax = (realMax / 10).toInt() * 10 + 10

                CartesianLayerRangeProvider.fixed(minY = displayMin.toDouble(), maxY = displayMax.toDouble())
            } else {
                // With no records the range is 0 to 100, so the single 0.0 placeholder point sits
                // on the bottom edge.
                CartesianLayerRangeProvider.fixed(minY = 0.0, maxY = 100.0)
            }
        }
    }

    // The rangeProvider is the derived fixRange, recreated whenever weightList changes. The
    // target-line decoration is drawn on top of the line layer.
    CartesianChartHost(
        chart = rememberCartesianChart(
            rememberLineCartesianLayer(
                LineCartesianLayer.LineProvider.series(
                    LineCartesianLayer.rememberLine(
                        fill = LineCartesianLayer.LineFill.single(fill(colorResource(R.color.gl_orange))),
                        areaFill = LineCartesianLayer.AreaFill.single(
                            fill(
                                ShaderProvider.verticalGradient(
                                    arrayOf(
                                        colorResource(R.color.gl_orange).copy(alpha = 0.4f),
                                        Color.Transparent,
                                    ),
                                )
                            )
                        ),
                        pointProvider = LineCartesianLayer.PointProvider.single(
                            LineCartesianLayer.point(
                                rememberShapeComponent(
                                    fill(colorResource(R.color.gl_orange)),
                                    CorneredShape.Pill
                                )
                            )
                        )
                    ),
                ),
                rangeProvider = fixRange
            ),
            startAxis = VerticalAxis.rememberStart(
                guideline = rememberAxisGuidelineComponent(Fill(guidelineColor)),
                line = rememberLineComponent(Fill(axisLineColor)),
                label = rememberAxisLabelComponent(color = axisTextColor),
                tick = rememberAxisTickComponent(Fill(axisLineColor))
            ),
            bottomAxis = HorizontalAxis.rememberBottom(
                line = rememberLineComponent(Fill(axisLineColor)),
                label = rememberAxisLabelComponent(color = axisTextColor),
                valueFormatter = object : CartesianValueFormatter {
                    override fun format(
                        context: CartesianMeasuringContext,
                        value: Double,
                        verticalAxisPosition: Axis.Position.Vertical?
                    ): CharSequence {
                        // The x value is truncated to an index. Positions past the end of the list
                        // are labeled with the bare number. Otherwise the record's date is
                        // formatted with toMonthDay3, so labels follow list order rather than
                        // calendar spacing.
                        val pos = value.toInt()
                        if (pos >= weightList.size) {
                            return pos.toString()
                        } else {
                            val xDisplay = weightList[pos].date.toMonthDay3()
                            // Logs every label this formatter produces.
                            L.d("xDisplay: $xDisplay")
                            return xDisplay
                        }
                    }
                },
                tick = rememberAxisTickComponent(Fill(axisLineColor)),
                guideline = null

            ),
            marker = rememberMarker(
                valueFormatter = object : DefaultCartesianMarker.ValueFormatter {
                    // Marker text: the record's date on the first line, then the weight and unit,
                    // taken from the record at the touched x index.
                    override fun format(
                        context: CartesianDrawingContext,
                        targets: List<CartesianMarker.Target>,
                    ): CharSequence {

                        // An empty list shows zero in the display unit. This matches the
                        // placeholder point sent by ChartWeight.
                        if (weightList.isEmpty()) {
                            return 0.0.kg2Unit().glDecimalString() + unit
                        } else {
                            // The marker's x value is used as a list index, which holds only while
                            // the series was built from this same weightList. An index past the
                            // end of the list shows no text. The emptiness check above covers the
                            // single placeholder point.
                            val record = weightList.getOrNull(targets.first().x.toInt()) ?: return ""
                            // The date is formatted with toYmdCN and the weight with
                            // glDecimalString after kg2Unit, the same conversion used for the
                            // plotted value.
                            return StringBuilder().apply {
                                append(record.date.toYmdCN())
                                append("\n")
                                record.preferWeight.kg2Unit().glDecimalString().run { append(this) }
                                append(unit)
                            }.toString()
                        }
                    }
                }
            ),
            decorations = listOf(
                rememberHorizontalLine()
            )
        ),
        modelProducer = modelProducer,
        modifier = modifier,
        scrollState = rememberVicoScrollState(false)
    )
}

/**
 * Stateful selector. It collects the current range and custom dates, and always supplies
 * onCustomClick, so the Custom entry is offered.
 */
@Composable
fun ChartSelectBlock(chartViewModel: ChartViewModel) {
    val currentRange by chartViewModel.currentChartRange.collectAsState()
    val customDate by chartViewModel.customDates.collectAsState()

    val inspectionMode = LocalInspectionMode.current
    // Preview uses a locally remembered controller. Normal runs take the one from
    // LocalNavController.
    val navController = if (inspectionMode) {
        rememberNavController()
    } else {
        LocalNavController.current
    }

    Column {
        ChartSelectBlock(
            currentRange,
            onCustomClick = {
                if (F.isVip()) {
                    chartViewModel.openCustomTime()
                } else {
                    navController.navigateToVip()
                }
            },
            onSelect = { chartViewModel.setChartRange(it) })

        // 自定义时间段
        if (currentRange == ChartRange.Custom) {
            customDate?.let { chartDateRange ->
                Text(
                    chartDateRange.displayText(),
                    modifier = Modifier.padding(start = GLDimens.pageMargin, top = 6.dp),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Stateless dropdown of chart ranges. It keeps only its expanded flag and reports choices through
 * the callbacks.
 */
@Composable
fun ChartSelectBlock(
    range: ChartRange,
    onCustomClick: (() -> Unit)? = null,
    onSelect: (ChartRange) -> Unit = {}
) {
    // 是否展开下拉框
    var isDropdownExpanded by remember { mutableStateOf(false) }

    // 需要显示的时间段
    val displayRanges = buildList {
        // Keeps the enum order and skips Custom when no onCustomClick is given. Menu indices
        // therefore map directly onto displayRanges.
        ChartRange.entries.forEach {
            if (it == ChartRange.Custom && onCustomClick == null) {
                return@forEach
            }

            add(it)
        }
    }

    Box(modifier = Modifier.padding(start = GLDimens.pageMargin)) {
        Row(
            modifier = Modifier.glScaleClick {
                isDropdownExpanded = true
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the title of the range passed in, not the last item picked, so the caller must
            // feed the new range back for the label to change.
            Text(text = stringResource(range.title), color = Color(0xFFBFA07D), fontSize = 14.sp, fontWeight = FontWeight.W600)

            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFFBFA07D),
            )
        }

        // indexOf gives -1 when range is not in displayRanges, for example Custom when no custom
        // callback was passed.
        GLDropdownMenu(
            expanded = isDropdownExpanded,
            onDismissRequest = {
                isDropdownExpanded = false
            },
            items = displayRanges.map { stringResource(it.title) },
            selectedIndex = displayRanges.indexOf(range),
            onItemSelected = {
                isDropdownExpanded = false
                when (val newRange = displayRanges[it]) {
                    ChartRange.Custom -> {
                        onCustomClick?.invoke()
                    }
                    else -> {
                        onSelect.invoke(newRange)
                    }
                }
            },
        )
    }
}

/**
 * Summary tile: a large stroked title with a smaller unit to its right, an icon, and a grey
 * description underneath.
 */
@Composable
fun ChartTopBlock(
    title: String,
    subTitle: String,
    color: Color = Color.Black,
    subColor: Color = Color.Black,
    icon: Int,
    des: String
) {
    Column (horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(modifier = Modifier.height(20.dp))

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            StrokeText(
                text = title,
                fontSize = 38.sp,
                color = color,
                typeface = fontRoundedBoldTypeface,
            )

            Spacer(modifier = Modifier.width(2.dp))

            // The fixed 42dp box stacks the icon at its top and the unit text at its bottom, so
            // the unit sits roughly on the big number's baseline.
            Box(Modifier.height(42.dp)) {
                StrokeText(
                    text = subTitle,
                    fontSize = 21.sp,
                    color = subColor,
                    typeface = fontRoundedBoldTypeface,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )

                GLResImage(icon, Modifier
                    .align(Alignment.TopCenter)
                    .size(20.dp))
            }
        }


        Text(
            text = des,
            color = colorResource(R.color.gl_black_70),
            fontSize = 12.sp,
            fontWeight = FontWeight.W600
        )
    }
}

/**
 * Statistics grid for the weight list. In preview it builds its own ChartViewModel and does not
 * seed it, unlike ChartWeight.
 */
@Composable
fun ChartWeightBottom() {
    val inspectionMode = LocalInspectionMode.current
    val viewModel: ChartViewModel = if (inspectionMode) {
        ChartViewModel()
    } else {
        viewModel<ChartViewModel>()
    }

    val weightList by viewModel.weightList.collectAsState()

    val unit = AppConfigProvider.appConfig.weightUnit.toDisplayString()

    // Average of the converted weights. For example, 60.0, 62.0 and 64.5 sum to 186.5, divided by
    // 3, then formatted with glDecimalString. An empty list gives "0". The unit is appended later
    // in the title, unlike max and min.
    val avgWeight by remember(weightList) {
        derivedStateOf {
            if (weightList.size > 0) {
                val sum = weightList.sumOf { it.preferWeight.kg2Unit() }
                val avg = sum / weightList.size
                avg.glDecimalString()
            } else {
                "0"
            }
        }
    }

    val maxWeight by remember(weightList) {
        derivedStateOf {
            // Maximum and minimum already include a space and the unit. An empty list shows "-"
            // instead of a number.
            if (weightList.size > 0) {
                val max = weightList.maxOf { it.preferWeight.kg2Unit() }
                max.glDecimalString() + " " + unit
            } else {
                "-"
            }
        }
    }

    val minWeight by remember(weightList) {
        derivedStateOf {
            if (weightList.size > 0) {
                val min = weightList.minOf { it.preferWeight.kg2Unit() }
                min.glDecimalString() + " " + unit
            } else {
                "-"
            }
        }
    }

    // At most two items per row turns the four tiles into a two-by-two grid, and weight(1f) splits
    // each row's width equally.
    FlowRow (
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box (Modifier.weight(1f)) {
            ItemBlock(
                title = weightList.size.toString(),
                content = stringResource(R.string.stat_days)
            )
        }

        Box (Modifier.weight(1f)) {
            ItemBlock(
                title = "$avgWeight $unit",
                content = stringResource(R.string.avg_weight)
            )
        }

        Box (Modifier.weight(1f)) {
            ItemBlock(
                title = maxWeight,
                content = stringResource(R.string.heaviest)
            )
        }

        Box (Modifier.weight(1f)) {
            ItemBlock(
                title = minWeight,
                content = stringResource(R.string.lightest)
            )
        }
    }
}

/**
 * Preview wraps ChartWeight in the app background. Inspection mode makes ChartWeight create and
 * seed its own view model.
 */
@Preview
@Composable
fun ChartWeightPreview() {
    GLBackground(Modifier.fillMaxSize()) {
        ChartWeight()
    }
}
