/*
 * Renders the body-fat section of the home chart: two summary blocks, a range selector with a
 * recorded/estimated source menu, a line chart of body-fat percentages, and a grid of count,
 * average, maximum and minimum. ChartBodyFat collects bodyFatList, currentChartRange and
 * includeEstimated from ChartViewModel, and user choices go back through setChartRange and
 * setIncludeEstimated. Each new list is pushed by a LaunchedEffect into a
 * CartesianChartModelProducer remembered here and passed to Chart. Chart also receives the same
 * list to build its y range, date labels and marker text, so series order and list order must
 * match. ChartBodyFatBottom works out its statistics from the list on its own, and every
 * percentage comes from GLBodyInfoUtils.getBodyFat applied to one record.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisGuidelineComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisLabelComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberAxisTickComponent
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberBottom
import com.patrykandpatrick.vico.compose.cartesian.axis.rememberStart
import com.patrykandpatrick.vico.compose.cartesian.layer.point
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLine
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.rememberVicoScrollState
import com.patrykandpatrick.vico.compose.common.component.rememberLineComponent
import com.patrykandpatrick.vico.compose.common.component.rememberShapeComponent
import com.patrykandpatrick.vico.compose.common.fill
import com.patrykandpatrick.vico.compose.common.shader.verticalGradient
import com.patrykandpatrick.vico.core.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.core.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.core.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.core.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.core.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.core.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.core.cartesian.data.lineSeries
import com.patrykandpatrick.vico.core.cartesian.layer.LineCartesianLayer
import com.patrykandpatrick.vico.core.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.core.cartesian.marker.DefaultCartesianMarker
import com.patrykandpatrick.vico.core.common.Fill
import com.patrykandpatrick.vico.core.common.shader.ShaderProvider
import com.patrykandpatrick.vico.core.common.shape.CorneredShape
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.ui.screen.home.component.calendar.ItemBlock
import emmo.golite.app.ui.theme.axisLineColor
import emmo.golite.app.ui.theme.axisTextColor
import emmo.golite.app.ui.theme.guidelineColor
import emmo.golite.app.utils.GLBodyInfoUtils
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLDropdownMenu
import emmo.golite.app.viewmodel.ChartViewModel
import emmo.golite.base.extensions.toMonthDay3
import emmo.golite.base.extensions.toYmdCN

@Composable
fun ChartBodyFat() {
    // In preview mode viewModel() is skipped and a ChartViewModel is constructed directly with
    // true. That instance is not wrapped in remember, so each recomposition in preview builds a
    // new one.
    val inspectionMode = LocalInspectionMode.current
    val viewModel: ChartViewModel =
        if (inspectionMode) ChartViewModel(true)
        else viewModel()
    
    // collectAsState is called without an initial value, so these properties must be StateFlows.
    // Every emission recomposes this composable, which re-keys the remembered values and effects
    // below.
    val bodyFatList by viewModel.bodyFatList.collectAsState()
    val currentChartRange by viewModel.currentChartRange.collectAsState()
    val includeEstimated by viewModel.includeEstimated.collectAsState()
    // These two values are read directly rather than as state. They only refresh when something
    // else causes this composable to recompose.
    val weightUnitStr = AppConfigProvider.appConfig.weightUnit.toDisplayString()
    val targetWeight = F.user.safeUserTargetWeight().kg2Unit()

    // 体脂变化
    val bodyFatChange by remember(bodyFatList) {
        // The change is the last record's body fat minus the first's, in list order, not sorted by
        // value. For example, a first value of 24.5 and a last of 22.0 give -2.5. Fewer than two
        // records give 0.0.
        derivedStateOf {
            if (bodyFatList.size < 2) {
                0.0
            } else {
                val firstBodyFat = GLBodyInfoUtils.getBodyFat(bodyFatList.first())
                val lastBodyFat = GLBodyInfoUtils.getBodyFat(bodyFatList.last())
                lastBodyFat - firstBodyFat
            }
        }
    }
    
    // Chart Model
    val modelProducer = remember { CartesianChartModelProducer() }

    // Keyed on both the list and includeEstimated. Each run replaces the producer's whole series.
    // An empty list still sends a single 0.0 point, so the chart always has a one-or-more-point
    // model.
    LaunchedEffect(bodyFatList, includeEstimated) {
        modelProducer.runTransaction {
            lineSeries {
                if (bodyFatList.isNotEmpty()) {
                    // Values keep bodyFatList's order. The bottom-axis formatter and the marker
                    // depend on this, because they turn an x value back into a list index.
                    series(bodyFatList.map { GLBodyInfoUtils.getBodyFat(it) })
                } else {
                    series(listOf(0.0))
                }
            }
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The target weight is converted from kilograms to the configured unit by kg2Unit, and
            // the label uses that unit's display string.
            ChartTopBlock(
                targetWeight.glDecimalString(),
                weightUnitStr,
                icon = R.mipmap.ic_chart_flag,
                des = stringResource(R.string.target_weight)
            )
            // One condition picks the colour for both the number and its unit. A positive change
            // shows orange, while zero or a drop shows green. For example, -2.5 shows green and
            // +0.1 shows orange.
            ChartTopBlock(
                bodyFatChange.glDecimalString(),
                "%",
                color = colorResource(if (bodyFatChange > 0.0) R.color.gl_orange else R.color.gl_green),
                subColor = colorResource(if (bodyFatChange > 0.0) R.color.gl_orange else R.color.gl_green),
                icon = R.mipmap.ic_chart_good,
                des = stringResource(R.string.body_fat_change)
            )
        }

        Spacer(Modifier.height(20.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the range selector all the width left over, which pushes the source
            // pill to the right edge.
            Box(modifier = Modifier.weight(1f)) {
                ChartSelectBlock(currentChartRange) { viewModel.setChartRange(it) }
            }
            // expanded is local to this composition. Only the pill's click sets it true, and only
            // onDismissRequest sets it back to false.
            var expanded by remember { mutableStateOf(false) }
            
            Box(modifier = Modifier.padding(end = GLDimens.pageMargin)) {
                Row(
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(100.dp))
                        .padding(horizontal = 10.dp, vertical = 3.dp)
                        .glScaleClick { expanded = true },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (includeEstimated) stringResource(R.string.include_estimated) else stringResource(R.string.only_recorded),
                        color = Color(0xFF99AAB5),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600
                    )
                    Spacer(Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color(0xFF99AAB5)
                    )
                }
                
                // The order of items has to match the index mapping. Index 0 means only recorded
                // and index 1 means include estimated, both for selectedIndex and for index == 1
                // in onItemSelected. Reordering the list requires changing both.
                GLDropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    title = stringResource(R.string.body_fat_source),
                    items = listOf(stringResource(R.string.only_recorded), stringResource(R.string.include_estimated)),
                    selectedIndex = if (includeEstimated) 1 else 0,
                    onItemSelected = { index ->
                        viewModel.setIncludeEstimated(index == 1)
                    }
                )
            }
        }

        Spacer(Modifier.height(13.dp))

        Row(
            modifier = Modifier.padding(start = GLDimens.pageMargin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The dot uses the same colour as chartColor in Chart, so it acts as the line's
            // legend.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(Color(0xFF91D1DD), CircleShape)
            )
            Spacer(Modifier.width(5.dp))
            Text(
                text = stringResource(R.string.body_fat_percentage) + "(%)",
                fontSize = 9.sp,
                fontWeight = FontWeight.W600
            )
        }

        // The producer supplies the plotted values. The list is passed separately for the y range,
        // the x labels and the marker, and both come from the same bodyFatList.
        Chart(
            producer = modelProducer,
            bodyFatList = bodyFatList,
            modifier = Modifier
                .padding(horizontal = GLDimens.pageMargin)
                .height(250.dp)
        )
        
        Spacer(Modifier.height(20.dp))
        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = GLDimens.pageMargin)
        ) {
             // The statistics grid reads the same list as the chart, so it follows the selected
             // range and source.
             ChartBodyFatBottom(bodyFatList)
        }
        
        Spacer(Modifier.height(20.dp))
    }
}

@Composable
private fun Chart(
    producer: CartesianChartModelProducer,
    bodyFatList: List<WeightRecord>,
    modifier: Modifier = Modifier
) {
    val chartColor = Color(0xFF91D1DD)
    
    // The y range pads the data by 2 points on each side and clamps it to 0..100. For example,
    // values from 18.3 to 25.1 give 16.3..27.1, and values from 1.0 to 99.0 give 0.0..100.0. An
    // empty list falls back to 0..50, which frames the 0.0 placeholder point. The ?: fallbacks
    // only matter for an empty list, and that case never reaches this branch.
    val rangeProvider = remember(bodyFatList) {
        derivedStateOf {
             if (bodyFatList.isNotEmpty()) {
                val bodyFats = bodyFatList.map { GLBodyInfoUtils.getBodyFat(it) }
                val minBf = bodyFats.minOrNull() ?: 0.0
                val maxBf = bodyFats.maxOrNull() ?: 100.0
                CartesianLayerRangeProvider.fixed(
                    minY = (minBf - 2.0).coerceAtLeast(0.0),
                    maxY = (maxBf + 2.0).coerceAtMost(100.0)
                )
             } else {
                 CartesianLayerRangeProvider.fixed(minY = 0.0, maxY = 50.0)
             }
        }
    }

    // The delegate reads the derived provider, so the layer picks up a new range whenever
    // bodyFatList changes.
    val rangeProviderState by rangeProvider
    
    // The y range is fixed from rangeProviderState rather than taken from the data automatically,
    // and horizontal scrolling is turned off.
    CartesianChartHost(
        chart = rememberCartesianChart(
            rememberLineCartesianLayer(
                lineProvider = LineCartesianLayer.LineProvider.series(
                    LineCartesianLayer.rememberLine(
                        fill = LineCartesianLayer.LineFill.single(fill(chartColor)),
                        areaFill = LineCartesianLayer.AreaFill.single(
                            fill(
                                ShaderProvider.verticalGradient(
                                    arrayOf(chartColor.copy(alpha = 0.4f), Color.Transparent)
                                )
                            )
                        ),
                        pointProvider = LineCartesianLayer.PointProvider.single(
                            LineCartesianLayer.point(rememberShapeComponent(fill(chartColor), CorneredShape.Pill))
                        )
                    )
                ),
                rangeProvider = rangeProviderState
            ),
            startAxis = VerticalAxis.rememberStart(
                guideline = rememberAxisGuidelineComponent(Fill(guidelineColor)),
                line = rememberLineComponent(Fill(axisLineColor)),
                label = rememberAxisLabelComponent(color = axisTextColor),
                tick = rememberAxisTickComponent(Fill(axisLineColor)),
                valueFormatter = remember { CartesianValueFormatter { _, value, _ -> "${value.toInt()}%" } }
            ),
            bottomAxis = HorizontalAxis.rememberBottom(
                line = rememberLineComponent(Fill(axisLineColor)),
                label = rememberAxisLabelComponent(color = axisTextColor),
                tick = rememberAxisTickComponent(Fill(axisLineColor)),
                guideline = null,
                // 使用直接日期显示
                valueFormatter = { _, value, _ ->
                    if (value.toInt() in bodyFatList.indices) {
                        // The x value is the point's index in the series. For example, x = 2.0
                        // shows the third record's date through toMonthDay3. Indices outside the
                        // list, including the 0.0 placeholder when the list is empty, get a single
                        // space.
                        bodyFatList[value.toInt()].date.toMonthDay3()
                    } else " "
                }
            ),
            marker = rememberMarker(
                valueFormatter = object : DefaultCartesianMarker.ValueFormatter {
                    override fun format(
                        context: CartesianDrawingContext,
                        targets: List<CartesianMarker.Target>
                    ): CharSequence {
                        // This text matches the single 0.0 placeholder point that is sent when the
                        // list is empty.
                        if (bodyFatList.isEmpty()) return "0.0%"
                        // The x value is the point's position in the series, which was built from
                        // bodyFatList in the same order, so it doubles as the list index. An index
                        // past the end of the list shows no text.
                        val valueX = targets.first().x
                        val r = bodyFatList.getOrNull(valueX.toInt()) ?: return ""
                        // The value is recomputed from the record instead of being read from the
                        // marker target. The text has two lines: the date through toYmdCN, then
                        // the percentage through glDecimalString.
                        val bodyFat = GLBodyInfoUtils.getBodyFat(r)
                        return "${r.date.toYmdCN()}\n${bodyFat.glDecimalString()}%"
                    }
                }
            )
        ),
        modelProducer = producer,
        modifier = modifier,
        scrollState = rememberVicoScrollState(scrollEnabled = false)
    )
}

@Composable
fun ChartBodyFatBottom(bodyFatList: List<WeightRecord>) {
    // A fresh list is built on every composition. Kotlin lists compare by content, though, so
    // remember(bodyFats) below only recomputes when the values themselves change.
    val bodyFats = bodyFatList.map { GLBodyInfoUtils.getBodyFat(it) }

    val avgBodyFat by remember(bodyFats) { 
        // One decimal place is used, formatted with the default locale. For example, [20.0, 21.5,
        // 22.3] averages 21.266…, which shows as "21.3%". An empty list shows "-".
        derivedStateOf { if (bodyFats.isNotEmpty()) "${"%.1f".format(bodyFats.average())}%" else "-" } 
    }
    val maxBodyFat by remember(bodyFats) { 
        // The ?: 0.0 is never reached, because this branch only runs when the list is non-empty.
        // The value 22.3 from the example above shows as "22.3%".
        derivedStateOf { if (bodyFats.isNotEmpty()) "${"%.1f".format((bodyFats.maxOrNull() ?: 0.0))}%" else "-" } 
    }
    val minBodyFat by remember(bodyFats) { 
        // With the same example list, the minimum shows as "20.0%". An empty list shows "-", like
        // the other statistics.
        derivedStateOf { if (bodyFats.isNotEmpty()) "${"%.1f".format((bodyFats.minOrNull() ?: 0.0))}%" else "-" }
    }

    // At most two items per row, each with weight(1f), so the four blocks form a 2×2 grid of equal
    // widths.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        maxItemsInEachRow = 2
    ) {
        Box(modifier = Modifier.weight(1f)) { 
            // This shows the number of records in the list. Two records on the same date would
            // count twice.
            ItemBlock("${bodyFatList.size}", stringResource(R.string.stat_days)) 
        }
        Box(modifier = Modifier.weight(1f)) { 
            ItemBlock(avgBodyFat, stringResource(R.string.avg_body_fat)) 
        }
        Box(modifier = Modifier.weight(1f)) { 
            ItemBlock(maxBodyFat, stringResource(R.string.max_body_fat)) 
        }
        Box(modifier = Modifier.weight(1f)) { 
            ItemBlock(minBodyFat, stringResource(R.string.min_body_fat)) 
        }
    }
}

@Composable
@Preview(showBackground = true)
fun ChartBodyFatPreview() {
    // The preview relies on LocalInspectionMode inside ChartBodyFat to choose the directly built
    // view model.
    GLBackground(
        modifier = Modifier.fillMaxSize()
    ) {
        ChartBodyFat()
    }
}
