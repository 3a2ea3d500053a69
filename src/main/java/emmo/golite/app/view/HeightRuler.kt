/*
 * Draws a vertical height picker made of one tick row per centimetre in a snapping list, and
 * reports whichever row sits under the viewport centre. HeightRuler builds the list, pads it so
 * the first and last rows can reach the middle, and watches layout changes to find the centred
 * row. It calls onHeightChange and GLUtil.vibratorAndSound only when that row differs from the
 * last one reported. ScaleItem draws each row's tick and, for multiples of ten, its label, while a
 * fixed marker image and two gradient overlays sit above the list.
 */
package emmo.golite.app.view

import android.content.res.Resources
import android.util.TypedValue
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.utils.GLUtil
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs

/**
 * Reports heights in whole centimetres within minHeightCm..maxHeightCm; minHeightCm must not
 * exceed maxHeightCm, since the coerceIn bounds below would then be inverted and throw.
 */
@Composable
fun HeightRuler(
    modifier: Modifier = Modifier,
    minHeightCm: Int = 50,
    maxHeightCm: Int = 250,
    initialHeightCm: Int = 170,  // 初始身高
    itemHeight: Dp = 9.5.dp,

    onHeightChange: (Int) -> Unit    // 返回选中的身高
) {

    // List position i stands for minHeightCm + i, so with the defaults index 0 is 50 cm and index
    // 200 is 250 cm.
    val heights = (minHeightCm..maxHeightCm).toList() // 生成 minHeightCm..maxHeightCm 的列表

    // BoxWithConstraints supplies maxHeight, which the content padding below needs before the list
    // is laid out.
    BoxWithConstraints(
        modifier = modifier
    ) {

        // 计算初始滚动的索引
        val initialIndex = (initialHeightCm - minHeightCm).coerceIn(0, heights.size - 1)
        // 创建 LazyListState，支持滚动
        val listState = rememberLazyListState(
            initialFirstVisibleItemIndex = initialIndex,
        )

        // 创建 FlingBehavior 用于自动对齐
        val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

        // Holds the last height sent out, so layout passes that leave the same row centred trigger
        // no repeat callback, vibration or sound; it starts at initialHeightCm, so the starting
        // row is not reported.
        var lastSelectedCm by remember { mutableStateOf(initialHeightCm) }


        // 监听可见项的变化，找出位于中心的项
        LaunchedEffect(listState) {
            // snapshotFlow emits each time the visible items change during scrolling, and
            // collectLatest drops an unfinished pass when a newer layout arrives.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo }
                .collectLatest { visibleItemsInfo ->
                    val viewportHeight = listState.layoutInfo.viewportSize.height
                    // Before the first layout there are no items and no viewport height, so there
                    // is nothing to measure.
                    if (visibleItemsInfo.isEmpty() || viewportHeight == 0) return@collectLatest

                    val beforePadding = listState.layoutInfo.beforeContentPadding
                    // 所有可见项中，找到中心与视口中心距离最接近0的一项，它就是用户选中的项
                    visibleItemsInfo
                        .minByOrNull {
                            // The code adds beforePadding to the item offset and measures the gap
                            // between the item's centre and the viewport centre; with a 400 px
                            // viewport, 190 px padding and a 20 px item at offset 0, this gives 0
                            // + 10 + 190 - 200 = 0, so that item wins.
                            abs(it.offset + it.size / 2F + beforePadding - viewportHeight / 2F)
                        }?.run {
                            // 通过 offset 判断，中间的 itemInfo 被找到
                            val minHeight = (index + minHeightCm).coerceIn(minHeightCm, maxHeightCm)
                            // Only a real change is reported, so a fling past many rows fires once
                            // per new centred row.
                            if (minHeight != lastSelectedCm) {
                                lastSelectedCm = minHeight
                                onHeightChange(minHeight)  // 更新身高
                                // Vibration and sound come right after the callback, once for each
                                // centimetre change.
                                GLUtil.vibratorAndSound(F.app)
                            }
                        }
                }
        }


        // With a 300 dp box and 9.5 dp rows the padding is (300 - 9.5) / 2 = 145.25 dp, so the
        // first or last row can be scrolled to the exact centre where the marker sits.
        val topAndBottomContentPadding = with(LocalDensity.current) {
            // 最上面的刻度能够显示在选中项刻度的中间，方法是：为最外层的 LazyColumn 中加上 contentPadding
            // 顶部和底部的 padding 是：(totalHeight - itemHeight)/2
            // LazyColumn 的高度等于外层 Box 高度
            val totalHeight = this@BoxWithConstraints.maxHeight.toPx()
            // 顶部和底部的设置的 paddingValues
            ((totalHeight - itemHeight.toPx()) / 2F).toDp()
        }

        // The snap fling behaviour shares listState with the centre tracking, so a fling settles
        // on a row boundary that the tracking then reads.
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color(0xFFF8F8F8)),
            state = listState,
            contentPadding = PaddingValues(vertical = topAndBottomContentPadding),
            flingBehavior = flingBehavior,
        ) {
            // Rows are laid out in ascending order, so larger heights sit lower in the list.
            items(heights) { item ->
                ScaleItem(item, itemHeight = itemHeight)
            }
        }

        // 这个只是指定箭头图标

        Image(
            painter = painterResource(id = R.mipmap.ic_ruler_mark),
            contentDescription = "",
            modifier = Modifier
                .width(62.dp)
                .aspectRatio(0.431f)
                .align(Alignment.CenterStart)
                .offset(x = (-20).dp)
        )

        // 上半边遮盖，营造3D效果
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .align(Alignment.TopCenter)
                .background(Brush.verticalGradient(listOf(GLColor.bg, Color.Transparent)))
        )

        // 下半边遮盖，营造3D效果
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, GLColor.bg)))
        )

    }

}

/**
 * Draws one row: a grey tick on the left and, for multiples of ten, a bold label on the right.
 */
@Composable
private fun ScaleItem(value: Int, itemHeight: Dp) {

    val defaultLineColor = Color(0xFFE1E1E1)

    // 正常刻度
    val lineColor = defaultLineColor
    // 刻度线的粗细（像素）
    val lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)

    Box(
        modifier = Modifier
            .height(itemHeight)
            .fillMaxWidth()
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {

            // The tick starts 10 dp from the left edge, converted with the system display metrics.
            val startX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
            // Subtracting the line thickness before halving centres the line vertically in the
            // row.
            val startY = (size.height - lineWidth) / 2


            // 刻度线的长度，逢五为长刻度
            val width2 = when {
                // Multiples of five get a 40 dp tick and the rest 10 dp, so 165 is long and 167
                // short.
                value % 5 == 0 -> {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
                }

                else -> {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
                }
            }

            drawRoundRect(
                color = lineColor, // 画刻度
                topLeft = Offset(startX, startY),
                size = Size(
                    width2,
                    lineWidth
                ), CornerRadius(lineWidth)
            )

            // 左端补成直角，只保留右端圆角
            val remarkEndX = width2 - lineWidth
            // For a 40 dp tick that is 2 dp thick, this plain rectangle covers the first 38 dp, so
            // only the last 2 dp keep the rounded corner from the first drawing.
            drawRoundRect(
                color = lineColor, // 画刻度
                topLeft = Offset(startX, startY),
                size = Size(
                    width = remarkEndX,
                    lineWidth
                )
            )


        }

        // Only multiples of ten get a label, such as 170 and 180; 175 has a long tick but no text.
        if (value % 10 == 0) {
            // 整十刻度显示数值
            Box(
                modifier =
                Modifier
                    .requiredHeight(30.dp)
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp),
            ) {
                // The 30 dp box is taller than the row, so requiredHeight lets the label extend
                // past the row's bounds.
                Text(
                    text = value.toString(),
                    modifier = Modifier.align(Alignment.Center),

                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                )

            }
        }
    }

}

@Composable
@Preview
fun HeightRulerPreview() {

    // Shows the ruler with the default 50 to 250 cm range starting at 170, with a callback that
    // does nothing.
    HeightRuler {

    }
}
