/*
 * Shows a screen of body circumference records for one body part. A scrollable row of part tabs,
 * the value of the first record with its date, a line chart and a list of swipe-deletable record
 * rows all read their data from CircumferenceViewModel state. A floating add button and taps on
 * rows open a bottom sheet for adding or editing a record. That sheet shares one
 * CircumferenceDialogController with a part wheel and a date/time wheel, so a value picked in
 * either wheel is written to the controller, where the main dialog can read it. Which sheet is
 * shown is held in three boolean states, and editingRecord tells the dialog whether it is editing
 * a record or adding a new one.
 */
package emmo.golite.app.ui.screen.home

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLine
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.common.fill
import com.patrykandpatrick.vico.compose.common.component.rememberLineComponent
import com.patrykandpatrick.vico.compose.common.component.rememberShapeComponent
import com.patrykandpatrick.vico.compose.common.shader.verticalGradient
import com.patrykandpatrick.vico.core.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.core.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.core.cartesian.axis.VerticalAxis
import com.patrykandpatrick.vico.core.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.core.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.core.cartesian.data.lineSeries
import com.patrykandpatrick.vico.core.cartesian.layer.LineCartesianLayer
import com.patrykandpatrick.vico.core.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.core.cartesian.marker.DefaultCartesianMarker
import com.patrykandpatrick.vico.core.common.Fill
import com.patrykandpatrick.vico.core.common.shader.ShaderProvider
import com.patrykandpatrick.vico.core.common.shape.CorneredShape

import emmo.golite.app.R
import emmo.golite.app.constant.CircumferencePart
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.expand.remove0
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.decodeParams
import emmo.golite.app.ui.screen.home.component.chart.ChartSelectBlock
import emmo.golite.app.ui.screen.home.component.chart.rememberMarker
import emmo.golite.app.ui.theme.axisLineColor
import emmo.golite.app.ui.theme.axisTextColor
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.ui.theme.fontRoundedBoldTypeface
import emmo.golite.app.ui.theme.guidelineColor
import emmo.golite.app.ui.theme.pageMargin
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.utils.L
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLDivider
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.StrokeText
import emmo.golite.app.view.SwipeDeleteContainer
import emmo.golite.app.view.dialog.CircumferenceDialog
import emmo.golite.app.view.dialog.CircumferenceDialogController
import emmo.golite.app.view.dialog.WheelCircumferenceDialog
import emmo.golite.app.view.dialog.WheelDateTimeDialog
import emmo.golite.app.viewmodel.CircumferenceViewModel
import emmo.golite.app.viewmodel.CircumferenceViewModelFactory
import emmo.golite.base.extensions.toMonthDay3
import emmo.golite.base.extensions.toYmdCN
import emmo.golite.base.extensions.toYmdHm
import emmo.golite.base.view.CustomBottomSheet

@RequiresApi(Build.VERSION_CODES.P)
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CircumferenceScreen(params: String? = "") {
    val isPreview = LocalInspectionMode.current
    // LocalNavController is only read outside preview; the preview gets a throwaway controller
    // from rememberNavController so the back action still has a target.
    val navController = if (!isPreview) LocalNavController.current else rememberNavController()

    // ✅ 弹窗与选择器状态
    val showSheet = remember { mutableStateOf(false) }
    // The part wheel and the date wheel each have their own flag, so either can be opened on top
    // of the main sheet without closing it.
    val showPartPicker = remember { mutableStateOf(false) }
    val showDatePicker = remember { mutableStateOf(false) }

    // ✅ NavArgument 初始部位
    val initialPart = decodeParams(params).takeIf { it.isNotBlank() }?.let {
        // The decoded argument is upper-cased before matching enum names, so "chest" resolves to
        // CHEST; an unknown name throws IllegalArgumentException and also falls back to CHEST, as
        // does a blank or null argument.
        try {
            CircumferencePart.valueOf(it.uppercase())
        } catch (e: IllegalArgumentException) {
            CircumferencePart.CHEST
        }
    } ?: CircumferencePart.CHEST

    // The remember block runs only on first composition, so initialPart seeds the controller once;
    // later tab changes do not reach the controller through this line.
    val controller = remember {
        CircumferenceDialogController().apply { setPart(initialPart) }
    }
    // viewModel() returns the instance already held by the owner if there is one, so the factory's
    // initialPart only takes effect when the view model is first created; preview builds a fresh
    // instance with the true flag each time.
    val viewModel: CircumferenceViewModel =
        if (isPreview) CircumferenceViewModel(true, initialPart)
        else viewModel(factory = CircumferenceViewModelFactory(initialPart))

    // null means the sheet adds a new record; a row tap stores that row's record here before
    // opening the sheet, and the add button resets it to null.
    val editingRecord = remember { mutableStateOf<CircumferenceRecord?>(null) }
    // These three StateFlow reads recompose the screen whenever the view model emits; currentPart
    // drives tab selection and the dialog's part.
    val currentPart = viewModel.currentCircumferencePart.collectAsState()
    val recordList = viewModel.circumferenceList.collectAsState()
    // allCircumferenceList feeds the empty check, the header and the row list, while the chart
    // below reads circumferenceList separately.
    val allList = viewModel.allCircumferenceList.collectAsState()
    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()) {
            Column(Modifier.fillMaxSize()) {
                GLTitleBar(
                    title = stringResource(R.string.my_circumference),
                    onBack = { navController.popBackStack() })
                Spacer(Modifier.height(10.dp))
                // ✅ 部位选择
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = pageMargin),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tabs follow the enum's declaration order; selection is not kept locally but
                    // comes back from the view model after setCurrentCircumferencePart.
                    CircumferencePart.entries.forEach { item ->
                        TabItem(
                            iconRes = item.iconRes,
                            title = stringResource(item.titleRes),
                            isSelected = currentPart.value == item,
                            onClick = { viewModel.setCurrentCircumferencePart(item) },
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))

                // When allList is empty, only the centered empty image is shown, so the header,
                // chart and rows are never composed; this also keeps first() below from running on
                // an empty list.
                if (allList.value.isEmpty()) {
                    Box(Modifier.fillMaxSize()) {
                        GLResImage(
                            R.mipmap.ic_empty,
                            modifier = Modifier
                                .width(120.dp)
                                .align(Alignment.Center)
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        item {
                            // The header shows whichever record the view model puts first in
                            // allList, with its value in large stroked text followed by the
                            // centimeter unit.
                            allList.value.first().let {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Spacer(Modifier.height(20.dp))
                                    Row(verticalAlignment = Alignment.Bottom) {
                                        StrokeText(
                                            text = it.displayValue,
                                            fontSize = 40.sp,
                                            color = colorGLBlack,
                                            typeface = fontRoundedBoldTypeface
                                        )
                                        Spacer(Modifier.width(5.dp))
                                        StrokeText(
                                            text = stringResource(id = R.string.centimeter),
                                            fontSize = 16.sp,
                                            color = colorGLBlack,
                                            modifier = Modifier.padding(bottom = 5.dp),
                                            typeface = fontRoundedBoldTypeface
                                        )
                                    }
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        text = GLDateUtils.ymdCn(it.date),
                                        fontSize = 15.sp,
                                        color = colorGLBlack,
                                        fontWeight = FontWeight.W600
                                    )
                                }
                            }

                        }
                        //图表展示数据
                        item {
                            // The chart composes inside one lazy item, so it stays composed only
                            // while that item is on screen.
                            Chart(viewModel)
                        }
                        item {
                            // Spacer of fixed 40dp between the chart and the first record row.
                            Box(modifier = Modifier.height(40.dp))
                        }

                        ///列表展示数据
                        allList.value.forEachIndexed { index, item ->
                            val isFirst = index == 0
                            // isFirst and isLast pick the corner radii: the first row gets rounded
                            // top corners, the last rounded bottom corners, and a single-row list
                            // gets all four, so the rows read as one rounded card.
                            val isLast = index == allList.value.size - 1

                            // Keys are record ids; Compose lazy lists require keys to be unique,
                            // so two records with the same id in allList would fail here.
                            item(key = item.id) {
                                Column(
                                    modifier = Modifier
                                        .padding(horizontal = pageMargin)
                                        .fillMaxWidth()
                                        .clip(
                                            RoundedCornerShape(
                                                topStart = if (isFirst) 20.dp else 0.dp,
                                                topEnd = if (isFirst) 20.dp else 0.dp,
                                                bottomStart = if (isLast) 20.dp else 0.dp,
                                                bottomEnd = if (isLast) 20.dp else 0.dp
                                            )
                                        )
                                        .background(Color.White)
                                        .glClick(onClick = {
                                            editingRecord.value = item
                                            showSheet.value = true
                                        })
                                ) {
                                    // SwipeDeleteContainer is keyed by the same id; its onDelete
                                    // calls CircumferenceRecord.delete straight away, and this
                                    // code asks for no confirmation first.
                                    SwipeDeleteContainer(key = item.id, content = {
                                        Column(
                                            modifier = Modifier.padding(
                                                horizontal = 12.dp, vertical = 10.dp
                                            )
                                        ) {
                                            // Each row shows the record's date and time from
                                            // toYmdHm above the value and the unit.
                                            Text(
                                                text = item.date.toYmdHm(),
                                                fontSize = 13.sp,
                                                color = colorGLBlack60,
                                                fontWeight = FontWeight.W500
                                            )
                                            Spacer(Modifier.height(6.dp))
                                            Text(
                                                text = "${item.displayValue} ${stringResource(id = R.string.centimeter)}",
                                                fontSize = 20.sp,
                                                fontFamily = fontRoundedBold
                                            )
                                        }
                                    }, onDelete = { CircumferenceRecord.delete(item) }
                                    )
                                    // 每个子项之间加分割线（最后一项除外）
                                    if (!isLast) {
                                        // A divider is drawn under every row except the last, so
                                        // the rounded bottom edge of the card has no line above
                                        // it.
                                        GLDivider()
                                    }
                                }
                            }
                        }
                        // Trailing 80dp space lets the last row scroll up from under the floating
                        // add button.
                        item {
                            Box(modifier = Modifier.height(80.dp))
                        }

                    }
                }
            }
        }
        // ✅ 底部居中加号
        GLResImage(
            R.mipmap.ic_main_add, modifier = Modifier
                .padding(bottom = 30.dp)
                .navigationBarsPadding()
                .size(56.dp)
                .align(Alignment.BottomCenter)
                .glScaleClick(onClick = {
                    editingRecord.value = null // 确保为新增
                    showSheet.value = true
                })
        )
        // ✅ 弹窗：录入体围（主弹窗）
        CustomBottomSheet(show = showSheet.value, onDismiss = { showSheet.value = false }) {
            // The main dialog gets the tab's current part and the record being edited, or null for
            // a new one; its time and part callbacks only raise the picker flags, and the picked
            // values reach it through the shared controller.
            CircumferenceDialog(part = currentPart.value,
                record = editingRecord.value,
                controller = controller,
                onClose = { showSheet.value = false },
                onChooseTime = { showDatePicker.value = true },
                onChoosePart = { showPartPicker.value = true })
        }

        // ✅ 部位选择弹窗
        CustomBottomSheet(
            show = showPartPicker.value, onDismiss = { showPartPicker.value = false }) {
            // The part wheel starts from the controller's part, not from the selected tab; on a
            // pick it writes the part into the controller and closes only itself, leaving the main
            // sheet open.
            WheelCircumferenceDialog(
                part = controller.getPart(),
                onClose = { showPartPicker.value = false },
                onSelectPart = {
                    controller.setPart(it)
                    showPartPicker.value = false
                },
            )
        }

        // ✅ 日期选择弹窗
        CustomBottomSheet(
            show = showDatePicker.value, onDismiss = { showDatePicker.value = false }) {
            // The date wheel likewise starts from controller.getDate() and stores its pick with
            // setDate before closing itself.
            WheelDateTimeDialog(
                time = controller.getDate(),
                onClose = { showDatePicker.value = false },
                onSelectValue = {
                    controller.setDate(it)
                    showDatePicker.value = false
                },
            )
        }
    }
}

// The circumference as shown and edited: valueCM without trailing zeros, e.g. 80.0 -> "80".
internal val CircumferenceRecord.displayValue: String
    get() = valueCM.remove0()

/**
 * Draws one pill tab with an icon and a title; selection only changes the border color and text
 * color, and the unselected state keeps a transparent 2dp border so the tab does not change size
 * when selected.
 */
@Composable
private fun TabItem(iconRes: Int, title: String, isSelected: Boolean, onClick: () -> Unit) {
    GLScaleClickable(
        onClick = onClick
    ) {
        Row(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(25.dp))
                .border(2.dp, if (isSelected) Color(0xFFF8A943) else Color.Transparent, RoundedCornerShape(25.dp))
                .padding(horizontal = 14.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GLResImage(iconRes, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Text(
                title,
                fontSize = 13.sp,
                fontWeight = FontWeight.W600,
                color = colorResource(if (isSelected) R.color.gl_black else R.color.gl_black_60)
            )
        }
    }
}

/**
 * Plots the view model's circumferenceList as a Vico line chart beneath a range selector. Points
 * are indexed by their position in a date-ascending copy of the list, and the axis formatter and
 * the marker both turn an x value back into a record through that same index.
 */
@RequiresApi(Build.VERSION_CODES.P)
@Composable
private fun Chart(viewModel: CircumferenceViewModel) {
    val selectedRange =
        viewModel.currentChartRange.collectAsState()
    // Only the range selector writes through setChartRange; the plotted points come from the
    // circumferenceList stream, which this composable just collects.
    val chartPoints = viewModel.circumferenceList.collectAsState()

    // The producer is remembered so that the same instance survives recompositions, and
    // CartesianChartHost reads from the instance that the LaunchedEffect updates.
    val modelProducer = remember { CartesianChartModelProducer() }

    // 按日期升序排序
    val chartDataList = chartPoints.value.sortedBy { it.date }



    // The effect key is compared with equals, so a recomposition that re-sorts the same records
    // does not start it again; a changed list restarts it and replaces the series.
    LaunchedEffect(chartDataList) {
        modelProducer.runTransaction {
            lineSeries {
                if (chartDataList.isNotEmpty()) {
                    series(chartDataList.map { it.valueCM })
                } else {
                    // With no records, a single 0.0 point is sent so the chart still gets a series
                    // to draw.
                    series(listOf(0.0))
                }
            }
        }
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        ChartSelectBlock(
            range = selectedRange.value,
            onSelect = { viewModel.setChartRange(it) })

        Spacer(Modifier.height(13.dp))

        // 圆点 + 标题
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = GLDimens.pageMargin)) {
            // A small orange dot followed by the unit title serves as the chart's legend.
            Box(Modifier
                .size(6.dp)
                .background(colorResource(id = R.color.gl_orange_50), CircleShape))
            Spacer(Modifier.width(5.dp))
            Text(
                text = stringResource(id = R.string.circumference_cm),
                fontSize = 9.sp,
                fontWeight = FontWeight.W600
            )
        }
        //  必须在Composable中
        val orange = colorResource(id = R.color.gl_orange)
        // The series is drawn as an orange line with a vertical gradient fill that fades from 40%
        // orange to transparent beneath it, plus a pill-shaped orange dot at each point.
        val line = LineCartesianLayer.rememberLine(
            fill = LineCartesianLayer.LineFill.single(fill(orange)), // 线颜色
            areaFill = LineCartesianLayer.AreaFill.single(
                fill(
                    ShaderProvider.verticalGradient(
                        arrayOf(
                            orange.copy(alpha = 0.4f), Color.Transparent
                        )
                    )
                )
            ), pointProvider = LineCartesianLayer.PointProvider.single(
                LineCartesianLayer.point(
                    rememberShapeComponent(fill(orange), CorneredShape.Pill)
                )
            )
        )

        chartDataList.let {

            // One line style is used for every series through LineProvider.series, and the code
            // only ever sends one series.
            val layer = rememberLineCartesianLayer(
                LineCartesianLayer.LineProvider.series(line)
            )

            //  左侧 Y 轴样式
            val guide = rememberAxisGuidelineComponent(fill = Fill(guidelineColor))
            val axisLine = rememberLineComponent(fill = Fill(axisLineColor))
            val tick = rememberAxisTickComponent(fill = Fill(axisLineColor))

            // The start axis uses the theme's axis line, tick, label and guideline colors; its
            // labels keep the library's default formatting.
            val startAxis = VerticalAxis.rememberStart(
                line = axisLine,
                label = rememberAxisLabelComponent(color = axisTextColor),
                guideline = guide,
                tick = tick,
            )
            val xAxisValueFormatter =
                CartesianValueFormatter { context, value: Double, verticalAxisPosition ->
                    val xInt = value.toInt()

                    // An x value past the end of the list falls back to its integer text; with
                    // three records x=3 shows "3", and in the empty case the placeholder point at
                    // x=0 also shows "0".
                    if (xInt >= chartDataList.size) {
                        xInt.toString()
                    } else {
                        // Otherwise the label is the record date at that index formatted with
                        // toMonthDay3, so x=0 is the oldest record.
                        val xDisplay = chartDataList[xInt].date.toMonthDay3()
                        // Every label that is formatted is logged.
                        L.d("xDisplay: $xDisplay")
                        xDisplay
                    }
                }
            val bottomAxis = HorizontalAxis.rememberBottom(
                line = rememberLineComponent(fill = Fill(axisLineColor)),
                label = rememberAxisLabelComponent(color = axisTextColor),
                valueFormatter = xAxisValueFormatter,
                tick = rememberAxisTickComponent(fill = Fill(axisLineColor))
            )

            // The chart ties the layer, both axes and the marker to the remembered producer at a
            // fixed 250dp height, and scrolling is turned off so the chart cannot be scrolled
            // sideways.
            CartesianChartHost(
                chart = rememberCartesianChart(
                    layer, startAxis = startAxis, bottomAxis = bottomAxis,
                    marker = rememberMarker(valueFormatter = object :
                        DefaultCartesianMarker.ValueFormatter {
                        override fun format(
                            context: CartesianDrawingContext,
                            targets: List<CartesianMarker.Target>
                        ): CharSequence {
                            // With no records, the marker shows "0.0" plus the unit, matching the
                            // placeholder point.
                            if (chartDataList.isEmpty()) return "0.0" + loadStringRes(id = R.string.centimeter)
                            // Only the first target's x is used, as an index into the sorted list;
                            // for example, x=2.0 selects the third-oldest record, and the text
                            // shows its date, a line break and its value with the unit.
                            val targetIndex = targets.first().x.toInt()
                            val info = chartDataList[targetIndex]
                            return info.date.toYmdCN() + "\n" + info.displayValue + loadStringRes(
                                id = R.string.centimeter
                            )
                        }
                    })
                ), modelProducer = modelProducer,
                modifier = Modifier
                    .padding(horizontal = GLDimens.pageMargin)
                    .height(250.dp),
                scrollState = rememberVicoScrollState(scrollEnabled = false)
            )
        }
    }
}

/**
 * Preview entry that renders the screen with default params, so the view-model and nav-controller
 * preview paths in CircumferenceScreen are the ones used.
 */
@RequiresApi(Build.VERSION_CODES.P)
@Preview(showBackground = true, name = "CircumferenceScreenPreview")
@Composable
fun CircumferenceScreenPreview() {
    CircumferenceScreen()
}
