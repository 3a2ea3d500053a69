/*
 * Draws a rounded horizontal track with a filled portion and a floating bubble that shows a label
 * or a percentage, and turns horizontal drags into new progress values sent through onValueChange.
 * RoundedProgressBar keeps no progress state of its own. The caller owns the value and must pass
 * each reported value back as progress for the bar to move, as DemoRoundedProgressBar does with a
 * remembered state. Drags are read in two places: the outer container maps x over the full width,
 * and the Canvas maps x over the width inset by half a thumb at each end. The local
 * detectTapGestures extension serves the outer container.
 */
package emmo.golite.app.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import emmo.golite.app.ui.theme.fontRoundedHeavy
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Progress outside 0..1 is clamped before drawing. The height parameter sets both the container
 * height and the thumb width that insets the bubble, so a taller bar leaves less horizontal travel
 * for the bubble.
 */
@Composable
fun RoundedProgressBar(
    progress: Float,                    // 0f..1f
    label: String = "",
    onValueChange: (Float) -> Unit = {},
    modifier: Modifier = Modifier,

    barHeight: Dp = 8.dp,               // 进度条细线高度
    labelColor: Color = Color.Black,         //标签颜色
    trackColor: Color = Color(0xFFEEEEEE),           //轨道颜色
    progressColor: Color = Color(0xFF1E88E5),         //进度条颜色
    height:Dp=20.dp,
    showBubble:Boolean=true


) {
    val coercedProgress = progress.coerceIn(0f, 1f)
    // Wrapping the callback lets pointerInput(Unit) keep one gesture coroutine across
    // recompositions while still calling the newest lambda.
    val latestOnValueChange = rememberUpdatedState(onValueChange)

    BoxWithConstraints(
        modifier = modifier
            .height(height) // 关键：给出足够高度容纳气泡
            .pointerInput(Unit) {
                // Resolves to the extension defined below, so it fires only while dragging. Here x
                // is divided by the full width, so x 75 on a 300px bar gives 0.25.
                detectTapGestures { tap ->
                    val width = size.width.toFloat()
                    val newProgress = (tap.x.coerceIn(0f, width) / width)
                        .coerceIn(0f, 1f)
                    latestOnValueChange.value(newProgress)
                }
            }
    ) {
        // Width in pixels from the incoming constraints, the same pixel space as the thumb values
        // and the offset below.
        val totalWidthPx = constraints.maxWidth.toFloat()
        val currentProgress = coercedProgress

        val barHeightPx = with(LocalDensity.current) { barHeight.toPx() }
        val bubbleContainerHeight = height
        val thumbSize = bubbleContainerHeight
        // The thumb is square with the container height, so half its width insets both ends of the
        // bubble's travel.
        val halfThumbPx = with(LocalDensity.current) { thumbSize.toPx() } / 2f

        // 条的可移动区域，避免气泡溢出
        val usableWidthPx = max(1f, totalWidthPx - 2f * halfThumbPx)
        // The usable width is kept at least 1, so the drag handler never divides by zero when the
        // bar is narrower than the thumb. For example, a bar 300px wide and 40px high gives a half
        // thumb of 20 and a usable width of 260. Progress 0.5 then puts the centre at 150 and the
        // bubble's left edge at 130.
        val thumbCenterPx = halfThumbPx + currentProgress * usableWidthPx

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            // 细线进度条（整体垂直居中）
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(barHeight)
                    .align(Alignment.Center)
                    .pointerInput(halfThumbPx, usableWidthPx) {
                        // The keys restart the detector when the sizes change, so the lambda never
                        // uses stale values. Drag x is clamped into the inset range and rescaled,
                        // so x 150 with a half thumb of 20 and a usable width of 260 gives 0.5.
                        // consume() marks the move as handled.
                        detectDragGestures(
                            onDrag = { change, _ ->
                                change.consume()
                                val x = change.position.x
                                val clamped = x.coerceIn(halfThumbPx, halfThumbPx + usableWidthPx)
                                val newProgress = (clamped - halfThumbPx) / usableWidthPx
                                latestOnValueChange.value(newProgress.coerceIn(0f, 1f))
                            }
                        )
                    }
            ) {
                // A radius of half the height gives fully rounded ends. The track is drawn first
                // so the fill paints over it.
                val corner = size.height / 2f
                drawRoundRect(
                    color = trackColor,
                    cornerRadius = CornerRadius(corner)
                )
                // The fill spans the full canvas width times progress. It is skipped at zero so no
                // zero-width rounded rect is drawn.
                val progWidth = size.width * currentProgress
                if (progWidth > 0f) {
                    drawRoundRect(
                        color = progressColor,
                        size = Size(width = progWidth, height = size.height),
                        cornerRadius = CornerRadius(corner)
                    )
                }
            }

            // 自定义气泡：移动它的“容器”（X随进度、Y不变），绝不移动 Canvas
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterStart
            ) {
                Box(
                    modifier = Modifier.offset {
                        // Only x moves. Since thumbCenter minus halfThumb equals progress times
                        // the usable width, the bubble's left edge runs from 0 to the usable
                        // width.
                        IntOffset(
                            x = (thumbCenterPx - halfThumbPx).toInt(),
                            y = 0
                        )
                    },
                    contentAlignment = Alignment.TopStart // 气泡放在容器顶部（高出一块）
                ) {
                  if (showBubble)  {
                      // roundToInt rounds to the nearest whole percent, so 0.456 shows 46%. Both
                      // branches give 0% at zero.
                      val percent = if (currentProgress > 0f) {
                          "${(currentProgress * 100).roundToInt()}%"
                      } else "0%"

                      val bubbleShape=RoundedCornerShape(12.dp)

                      Surface(
                          modifier=Modifier
                              .align(Alignment.TopCenter)
                              .shadow(
                                  elevation = 2.dp,   // 阴影强度
                                  shape = bubbleShape
                              ),

                          shape=bubbleShape,
                          color =  Color.White,
                          tonalElevation = 2.dp
                      ) {
                          // The minimum width equal to the bar height keeps a short label from
                          // shrinking the bubble below that width.
                          Box(
                              modifier = Modifier
                                  .defaultMinSize(minWidth = height)
                                  .padding(horizontal = 5.dp, vertical = 4.dp) // 内边距可调
                                  .background(Color.White,RoundedCornerShape(12.dp)), // 气泡底色
                              contentAlignment = Alignment.Center
                          ) {
                              // Converting 12.dp to sp keeps the text at a fixed 12dp, independent
                              // of the system font scale.
                              val density = LocalDensity.current
                              Text(
                                  text = label.ifEmpty { percent},
                                  color = labelColor,
                                  fontSize = with(density) { 12.dp.toSp() },
                                  fontFamily = fontRoundedHeavy,
                                  textAlign = TextAlign.Center,

                                  lineHeight = with(density) { 12.dp.toSp() } // 与字号相同更居中
                              )
                          }



                      }
                  }
                }
            }
        }
    }
}

// 简化的pointerInput，把拖拽位置视为新值
suspend fun PointerInputScope.detectTapGestures(
    onTap: (tap: Offset) -> Unit
) {
    // Despite its name this handles no taps. onTap receives the pointer position on each drag move
    // once touch slop is passed, and a press released without moving reports nothing.
    detectDragGestures(
        onDragStart = {},
        onDragEnd = {},
        onDragCancel = {},
        onDrag = { change, _ ->
            onTap(change.position)
        }
    )
}

/* ---------- Demo & Preview ---------- */

@Composable
fun DemoRoundedProgressBar() {
    // The demo owns the progress and writes each reported value back, which is what makes the bar
    // respond.
    val state = remember { mutableStateOf(0f) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // toInt truncates, so at 0.456 this header shows 45% while the bubble rounds to 46%.
        Text(
            text = "进度：${(state.value * 100).toInt()}%",
            style = MaterialTheme.typography.bodyLarge
        )

        RoundedProgressBar(
            progress = state.value,
            onValueChange = { state.value = it },
            modifier = Modifier.fillMaxWidth(),
            barHeight = 8.dp,
            trackColor = Color(0xFFF0F0F0),
            progressColor = Color(0xFF3DDC84),
            height = 26.dp
        )
    }
}

/**
 * Renders the demo at 360dp width with a background for the IDE preview.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
fun PreviewRoundedProgressBar() {
    DemoRoundedProgressBar()
}
