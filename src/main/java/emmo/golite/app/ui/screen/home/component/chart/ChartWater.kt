/*
 * Shows a drinking-water statistics section with two summary blocks, a range selector, a legend, a
 * column chart of per-entry totals and a grid of four statistics. ChartWater and ChartWaterBottom
 * both collect ChartViewModel.waterList, a map from String keys to lists of WaterRecord, and sum
 * each entry's volumes to get one total per entry. ChartWater pushes those totals into a
 * CartesianChartModelProducer from a LaunchedEffect, and Chart renders them. The bottom-axis
 * labels, the marker text and the y range look back into the same map by index, so column order
 * and the map's iteration order must stay the same. The configured water target appears in the
 * first block, caps the y range from below and is drawn as a horizontal line by
 * rememberHorizontalLine.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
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

import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.cartesian.cartesianLayerPadding
import com.patrykandpatrick.vico.compose.cartesian.rememberVicoScrollState
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisGuidelineComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisLabelComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisTickComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberBottom
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberStart
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberColumnCartesianLayer
import com.patrykandpatrick.vico.compose.common.fill
import com.patrykandpatrick.vico.compose.common.insets
import com.patrykandpatrick.vico.compose.common.component.rememberLineComponent
import com.patrykandpatrick.vico.compose.common.component.rememberTextComponent
import com.patrykandpatrick.vico.core.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.core.cartesian.CartesianMeasuringContext
import com.patrykandpatrick.vico.core.cartesian.axis.Axis
import com.patrykandpatrick.vico.core.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.core.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.core.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.core.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.core.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.core.cartesian.data.columnSeries
import com.patrykandpatrick.vico.core.cartesian.decoration.HorizontalLine
import com.patrykandpatrick.vico.core.cartesian.layer.ColumnCartesianLayer
import com.patrykandpatrick.vico.core.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.core.cartesian.marker.DefaultCartesianMarker
import com.patrykandpatrick.vico.core.common.Fill
import com.patrykandpatrick.vico.core.common.Position
import com.patrykandpatrick.vico.core.common.shape.CorneredShape

import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.ui.screen.home.component.calendar.ItemBlock
import emmo.golite.app.ui.theme.axisLineColor
import emmo.golite.app.ui.theme.axisTextColor
import emmo.golite.app.ui.theme.guidelineColor
import emmo.golite.app.utils.L
import emmo.golite.app.view.GLBackground
import emmo.golite.app.viewmodel.ChartViewModel
import emmo.golite.base.extensions.toMonthDay3
import emmo.golite.base.extensions.toYmdCN

import kotlin.math.roundToInt

@Composable
fun ChartWater() {
    // In the preview a ChartViewModel is built directly; otherwise viewModel() returns the
    // instance held by the current ViewModelStoreOwner.
    val vm: ChartViewModel = if (LocalInspectionMode.current) ChartViewModel() else viewModel()
    val waterList = vm.waterList.collectAsState()
    val currentRange = vm.currentChartRange.collectAsState()
    val waterTarget = AppConfigProvider.appConfig.waterTarget

    // Counts entries whose total is strictly above the target. With a target of 2000, totals of
    // 2000, 2400 and 1800 give 1, because a total equal to the target does not count.
    val goodWaterCount = remember(waterList.value) {
        derivedStateOf {
            waterList.value.filter { it.value.sumOf { it.volume } > waterTarget }
                .size
        }
    }

    val chartProducer: CartesianChartModelProducer = remember { CartesianChartModelProducer() }

    // Re-runs whenever a new map arrives. Each run replaces the producer's model with one column
    // series of per-entry totals, in map iteration order.
    LaunchedEffect(waterList.value) {
        chartProducer.runTransaction {
            columnSeries {
                series(
                    if (waterList.value.isNotEmpty()) {
                        waterList.value.map { it.value.sumOf { it.volume } }
                    } else {
                        listOf(0.0)
                    }
                )
            }
        }
    }

    Column(modifier = Modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            ChartTopBlock(
                title = waterTarget.toString(),
                subTitle = "ml",
                icon = R.mipmap.ic_chart_flag,
                des = stringResource(R.string.water_goal),
            )
            ChartTopBlock(
                title = goodWaterCount.value.toString(),
                subTitle = "day",
                icon = R.mipmap.ic_chart_good,
                des = stringResource(R.string.days_met_goal),
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // The callback is remembered per ViewModel, so ChartSelectBlock gets the same lambda
        // across recompositions; a selection goes to setChartRange.
        ChartSelectBlock(
            range = currentRange.value,
            onSelect = remember(vm) { { vm.setChartRange(it) } },
        )
        Spacer(modifier = Modifier.height(13.dp))
        Row(
            modifier = Modifier.padding(start = GLDimens.pageMargin),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 6dp dot in gl_water_color, the same color Chart uses for its columns, so it works
            // as the legend for the label beside it.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(
                        colorResource(R.color.gl_water_color),
                        CircleShape
                    )
            )
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                text = "${stringResource(R.string.drinking_water)}ml",
                fontSize = 9.sp,
                fontWeight = FontWeight.W600
            )
        }
        // The producer supplies column values. The raw map supplies the axis labels, marker text,
        // y range and edge padding, which are all read by index.
        Chart(
            chartProducer,
            waterList.value,
            modifier = Modifier
                .padding(horizontal = GLDimens.pageMargin)
                .height(250.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = GLDimens.pageMargin)
        ) {
            // ChartWaterBottom collects waterList itself rather than taking it as a parameter.
            ChartWaterBottom()
        }
        Spacer(modifier = Modifier.height(20.dp))
    }
}

@Composable
private fun Chart(
    chartProducer: CartesianChartModelProducer,
    waterList: Map<String, List<WaterRecord>>,
    modifier: Modifier = Modifier
) {
    val color = colorResource(R.color.gl_water_color)

    val waterTarget = AppConfigProvider.appConfig.waterTarget
    // Largest per-entry total, or 0.0 for an empty map, where maxOf would throw.
    val maxWaterCount = remember(waterList) {
        derivedStateOf {
            if (waterList.isEmpty()) {
                return@derivedStateOf 0.0
            }
            waterList.maxOf { it.value.sumOf { it.volume } }
        }
    }
    // The y axis runs from 0 to the larger of the maximum total and the target, so the target line
    // always stays in view. For example, with a target of 2000, a maximum of 2600 gives 0..2600
    // and a maximum of 1500 gives 0..2000.
    val yRange = remember(waterList) {
        derivedStateOf {
            CartesianLayerRangeProvider.fixed(minY = 0.0, maxY = if (maxWaterCount.value > waterTarget) maxWaterCount.value else waterTarget.toDouble())
        }
    }

    // Each column is drawn 16dp thick with 8dp rounded corners in the water color.
    val decreasingComponent = rememberLineComponent(
        fill = fill(color),
        thickness = 16.dp,
        shape = CorneredShape.rounded(8.0f, 8.0f)
    )
    CartesianChartHost(
        chart = rememberCartesianChart(
            rememberColumnCartesianLayer(
                columnProvider = ColumnCartesianLayer.ColumnProvider.series(decreasingComponent),
                rangeProvider = yRange.value
            ),
            startAxis = VerticalAxis.rememberStart(
                guideline = rememberAxisGuidelineComponent(
                    fill = Fill(guidelineColor)
                ),
                line = rememberLineComponent(
                    fill = Fill(axisLineColor)
                ),
                tick = rememberAxisTickComponent(
                    fill = Fill(axisLineColor)
                ),
                label = rememberAxisLabelComponent(
                    color = axisTextColor
                ),
            ),
            bottomAxis = HorizontalAxis.rememberBottom(
                line = rememberLineComponent(
                    fill = Fill(axisLineColor)
                ),
                tick = rememberAxisTickComponent(
                    fill = Fill(axisLineColor)
                ),
                label = rememberAxisLabelComponent(
                    color = axisTextColor
                ),
                guideline = null,
                valueFormatter = object : CartesianValueFormatter {
                    override fun format(
                        context: CartesianMeasuringContext,
                        value: Double,
                        verticalAxisPosition: Axis.Position.Vertical?
                    ): CharSequence {
                        // The axis value is the column's x position; it is truncated to an index
                        // into the map's entries.
                        val x = value.toInt()
                        // Positions past the last entry have no record to read, so they print the
                        // bare index.
                        if (x >= waterList.entries.size) {
                            return x.toString()
                        } else {
                            // The label comes from the date of the entry's first record, formatted
                            // by toMonthDay3.
                            val date = waterList.entries.elementAt(x).value[0].date

                            val xDisplay = date.toMonthDay3()
                            // This logs every label each time the axis formats one.
                            L.d("xDisplay: $xDisplay")

                            return xDisplay
                        }
                    }
                }
            ),
            marker = rememberMarker(
                object : DefaultCartesianMarker.ValueFormatter {
                    override fun format(
                        context: CartesianDrawingContext,
                        targets: List<CartesianMarker.Target>
                    ): CharSequence {
                        // An empty map matches the single zero placeholder column, so the marker
                        // shows "0ml".
                        if (waterList.entries.isEmpty()) {
                            return "0ml"
                        }
                        // Only the first marker target is used; its x becomes the entry index, in
                        // the same way as on the axis.
                        val x = targets.first().x.toInt()
                        // An index past the end of the list shows no text.
                        val item = waterList.entries.elementAtOrNull(x) ?: return ""
                        // The marker has two lines: the first record's date via toYmdCN, then the
                        // entry total truncated to whole ml, so 1750.6 becomes "1750ml".
                        return "${item.value.first().date.toYmdCN()}\n${item.value.sumOf { it.volume }.toInt()}ml"
                    }
                }
            ),
            decorations = listOf(rememberHorizontalLine()),
            layerPadding = remember(waterList) {
                {
                    // With zero or one entries, both ends get 10dp of padding so a lone column
                    // sits away from the axes; with more entries there is none. The value is
                    // rebuilt only when the map changes.
                    it ->
                    cartesianLayerPadding(
                        scalableStart = if (waterList.size <= 1) 10.0f.dp else 0.0f.dp,
                        scalableEnd = if (waterList.size <= 1) 10.0f.dp else 0.0f.dp,
                    )
                }
            }
        ),
        modelProducer = chartProducer,
        modifier = modifier,
        scrollState = rememberVicoScrollState(scrollEnabled = false)
    )
}

@Composable
private fun rememberHorizontalLine(): HorizontalLine {
    // One color is shared by the line and its label.
    val color = Color(0xFFF6A434)
    val component = rememberLineComponent(
        fill = fill(color),
        thickness = 1.2.dp
    )
    // The label text is followed by the target and "ml", so a target of 2000 reads as that text
    // plus "2000ml".
    val text: String = stringResource(R.string.target)
    val targetWater = AppConfigProvider.appConfig.waterTarget
    // The start margin separates the label from the plot edge; the padding surrounds the text
    // itself.
    val margins = insets(start = 6.dp)
    val padding = insets(start = 8.dp, end = 8.dp, bottom = 2.dp)
    val labelComponent = rememberTextComponent(
        color = color,
        textSize = 10.sp,
        margins = margins,
        padding = padding
    )
    // Keyed on the target and label text, so the line follows them.
    return remember(targetWater, text) {
        // The line sits at y equal to the target, with its label at the end side and above the
        // line.
        HorizontalLine(
            y = { targetWater.toDouble() },
            line = component,
            labelComponent = labelComponent,
            label = { text + targetWater + "ml" },
            horizontalLabelPosition = Position.Horizontal.End,
            verticalLabelPosition = Position.Vertical.Top
        )
    }
}

@Composable
fun ChartWaterBottom() {
    // Outside the preview, viewModel() resolves against the same owner as ChartWater, so both read
    // one instance; the preview builds a separate one.
    val vm: ChartViewModel = if (LocalInspectionMode.current) ChartViewModel() else viewModel()
    val waterList = vm.waterList.collectAsState()
    // This has no remember key, but derivedStateOf reads waterList.value, a State, so it
    // re-derives when the map changes. It is the mean of the entry totals: 1500 and 2000 give 3500
    // / 2 = 1750.0. An empty map gives 0.0 / 0, which is NaN.
    val avgVolume = remember {
        derivedStateOf {
            waterList.value.values.sumOf { it.sumOf { it.volume } } / waterList.value.size
        }
    }
    // Largest entry total truncated to whole ml, or "-" when the map is empty, since maxOf would
    // throw.
    val maxVolume = remember(waterList.value) {
        derivedStateOf {
            if (waterList.value.isEmpty()) {
                return@derivedStateOf "-"
            }
            return@derivedStateOf "${waterList.value.maxOf { it.value.sumOf { it.volume } }.toInt()}ml"
        }
    }
    // Smallest entry total, built the same way; it is also "-" on an empty map.
    val minVolume = remember(waterList.value) {
        derivedStateOf {
            if (waterList.value.isEmpty()) {
                return@derivedStateOf "-"
            }
            return@derivedStateOf "${waterList.value.minOf { it.value.sumOf { it.volume } }.toInt()}ml"
        }
    }

    // Two items per row, each with weight 1, lay the four blocks out as a 2x2 grid of equal
    // widths.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2,
    ) {
        // The number of entries in the map, which is also the number of chart columns when the map
        // is not empty.
        Box(modifier = Modifier.weight(1.0f)) {
            ItemBlock(
                title = waterList.value.size.toString(),
                content = stringResource(R.string.stat_days)
            )
        }
        // NaN fails the > 0 test, so an empty map shows "0ml" and roundToInt never receives NaN.
        // Otherwise the mean is rounded, so 1750.5 shows as "1751ml".
        Box(modifier = Modifier.weight(1.0f)) {
            ItemBlock(
                title = "${if (avgVolume.value > 0) avgVolume.value.roundToInt().toString() else "0"}ml",
                content = stringResource(R.string.avg_water)
            )
        }
        Box(modifier = Modifier.weight(1.0f)) {
            ItemBlock(
                title = maxVolume.value,
                content = stringResource(R.string.max_water)
            )
        }
        Box(modifier = Modifier.weight(1.0f)) {
            ItemBlock(
                title = minVolume.value,
                content = stringResource(R.string.min_water)
            )
        }
    }
}

@Preview
@Composable
fun ChartWaterPreview() {
    // GLBackground supplies the page background; ChartWater then sees inspection mode and builds
    // its own ViewModel.
    GLBackground(modifier = Modifier.fillMaxSize()) {
        ChartWater()
    }
}
