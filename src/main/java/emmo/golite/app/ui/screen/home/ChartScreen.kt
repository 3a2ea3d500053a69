/*
 * Shows a trend screen whose title bar switches between weight, body-fat and water-intake charts
 * and offers a share button. The chart area records its drawing into a graphics layer, and the
 * share button turns that layer into a bitmap before opening the share sheet. A custom time-range
 * sheet opens and closes from the view model's showCustomTime state, and the view model receives
 * the dates the sheet confirms. In preview mode the screen builds its own nav controller and view
 * model rather than reading them from the composition.
 */
package emmo.golite.app.ui.screen.home

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.screen.home.component.chart.ChartBodyFat
import emmo.golite.app.ui.screen.home.component.chart.ChartWater
import emmo.golite.app.ui.screen.home.component.chart.ChartWeight
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLSegmented
import emmo.golite.app.view.dialog.ChartCustomTimeSheet
import emmo.golite.app.view.dialog.ShareBottomSheet
import emmo.golite.app.viewmodel.ChartViewModel
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.launch

/**
 * 趋势界面 - 展示体重/体脂率/饮水量的趋势图表
 *
 * 核心功能：
 * 1. 三个Tab：体重趋势、体脂率趋势、饮水量趋势图表
 * 2. 自定义时间弹窗：CustomBottomSheet + ChartCustomTimeSheet
 * 3. 截屏分享：生成趋势图截图并分享
 */
@Composable
fun ChartScreen() {
    // In preview the composition local nav controller and the ViewModel store are not used, so
    // both branches below switch on this flag.
    val inPreview = LocalInspectionMode.current
    val navController: NavHostController = if (inPreview) rememberNavController() else LocalNavController.current
    // Outside preview the view model is scoped to the current ViewModel store owner; in preview a
    // plain instance is created on each recomposition.
    val vm = if (!inPreview) viewModel<ChartViewModel>() else ChartViewModel()
    val showCustomTimeSheet by vm.showCustomTime.collectAsState()

    // Selected tab index: 0 weight, 1 body fat, 2 water, matching the order of the segmented
    // items.
    var indexTab by remember { mutableStateOf(0) }

    // 控制分享半屏弹窗
    var showShareSheet by remember { mutableStateOf(false) }
    // Holds the last captured chart image; it stays null until the share button has run once.
    val shareCallback = remember { mutableStateOf<ImageBitmap?>(null) }
    val scope = rememberCoroutineScope()

    //截图用图层
    val graphicsLayer = rememberGraphicsLayer()

    //当前上下文
    val ctx = LocalContext.current

    Box(modifier = Modifier.fillMaxSize()) {

        GLBackground(Modifier.fillMaxSize()) {

            Column(
                modifier = Modifier
                    .statusBarsPadding(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                GLTitleBar(
                    style = BackIconStyle.Close,
                    onBack = {
                        navController.popBackStack()
                    },
                    customCenter = {
                        GLSegmented(
                            items = listOf(stringResource(R.string.weight_trend), stringResource(R.string.body_fat_trend), stringResource(R.string.water_intake_trend)),
                            selectedIndex = indexTab,
                            unselectedBgColor = Color(0xFFEDEDED),
                            onSelected = {
                                indexTab = it
                            }
                        )
                    },
                    customRight = {
                        GLCircleButton(iconRes = R.mipmap.ic_share, backgroundColor = Color(0xFFDDDDDD)) {
                            // toImageBitmap is a suspend call, so the capture runs in the
                            // composition's coroutine scope, and copy makes a separate ARGB_8888
                            // bitmap that does not change if the layer is recorded again.
                            scope.launch {

                                //生成截图
                                shareCallback.value = (graphicsLayer.toImageBitmap().asAndroidBitmap().copy(Bitmap.Config.ARGB_8888, false).asImageBitmap())

                                // The sheet is opened only after the capture finishes, so on the
                                // first share it already has an image to show.
                                showShareSheet = true
                            }
                        }
                    }
                )

                //截屏区域（纯图表，不含按钮）
                Box(modifier = Modifier.fillMaxWidth().drawWithContent{
                    // Each draw pass re-records the chart content into the layer, so a capture
                    // always matches what is on screen at that moment.
                    graphicsLayer.record {
                        this@drawWithContent.drawContent()// record the drawing
                    }
                    // Recording does not paint anything by itself; without drawing the layer here
                    // the chart area would appear empty.
                    drawLayer(graphicsLayer)// draw the contents of the composable
                }) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth().background(GLColor.bg)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Only these three indices render a chart; any other value would leave the
                        // scroll column empty.
                        when (indexTab) {
                            0 -> ChartWeight()
                            1 -> ChartBodyFat()
                            2 -> ChartWater()
                        }
                    }
                }
            }

        }

        //-----------------------------半屏弹窗-------------------------------//

        //  自定义时间半屏弹窗
        CustomBottomSheet(
            show = showCustomTimeSheet,
            onDismiss = vm::closeCustomTime,
            false
        ) {
            // The starting range is read from the view model each time the sheet content composes.
            val initialDates = vm.initialCustomDates()

            // Confirming passes the chosen dates to setCustomDates, and closing calls the same
            // closeCustomTime used for dismissal.
            ChartCustomTimeSheet(
                initialRange = initialDates,
                onClose = vm::closeCustomTime,
                onConfirm = vm::setCustomDates
            )
        }
        //  分享半屏弹窗
        CustomBottomSheet(show = showShareSheet, onDismiss = { showShareSheet = false }) {
            // If no capture exists yet the share content shows nothing; the image carries an empty
            // content description.
            ShareBottomSheet(
                shareContent = {
                    shareCallback.value?.let { Image(it, "") }
                },
                onClose = {
                    showShareSheet = false
                }
            )
        }
    }
}

/**
 * Calls the real screen, which takes its preview branch because LocalInspectionMode is true here.
 */
@Preview
@Composable
fun ChartScreenPreview() {
    ChartScreen()
}
