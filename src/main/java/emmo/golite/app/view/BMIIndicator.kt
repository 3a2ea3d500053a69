/*
 * Draws a horizontal BMI scale from five weighted, coloured segments, with a triangle marker above
 * the segment the value falls in and each boundary's start value printed below. The segment widths
 * are worked out in pixels from the available width, minus the fixed gaps, split by weight. That
 * same width list sets both the marker's x offset and the label positions. The Row then lays out
 * the same weights with the same 5 dp spacing, so the computed positions line up with the drawn
 * bars.
 */
package emmo.golite.app.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.utils.BMIType
import emmo.golite.app.utils.BMIUtils
import kotlin.math.roundToInt

@Composable
fun BMIIndicator(
    bmi: Double,
    modifier: Modifier = Modifier
) {
    // Clamping keeps the marker on the scale, so a value of 132.0 is drawn as 40.0 at the right
    // end and a negative value is drawn as 0.0 at the left end.
    val clampedBmi = bmi.coerceIn(0.0, 40.0)

    // Each entry pairs a BMI range with its type and a layout weight. The weights add up to 8.5,
    // so Normal and Obese each get 2/8.5 of the bar width and the other three get 1.5/8.5 each.
    val ranges = listOf(
        0.0..18.4 to (BMIType.Underweight to 1.5f),
        18.5..22.9 to (BMIType.Normal to 2f),
        23.0..24.9 to (BMIType.Overweight to 1.5f),
        25.0..29.9 to (BMIType.Obese to 2f),
        30.0..40.0 to (BMIType.SevereObese to 1.5f)
    )

    // This is the 5 dp gap in pixels, matching the Row's spacedBy(5.dp) so the computed offsets
    // fall on the drawn bars.
    val gapPx = 5 * LocalDensity.current.density

    BoxWithConstraints(modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)) {

        val totalWidthPx = constraints.maxWidth.toFloat()
        val gapCount = ranges.size - 1
        val totalWeight = ranges.sumOf { it.second.second.toDouble() }.toFloat()

        // For example, with maxWidth 1000 px at density 1, the four gaps take 20 px, leaving 980
        // px. Underweight then gets 980 × 1.5/8.5 ≈ 172.9 px and Normal gets 980 × 2/8.5 ≈ 230.6
        // px.
        val rangeWidths = ranges.map {
            val weightRatio = it.second.second / totalWeight
            (totalWidthPx - gapPx * gapCount) * weightRatio
        }

        // The range picked is the last one whose start is at or below the value. For 20.0 that is
        // index 1 (Normal, starting at 18.5).
        val currentRangeIndex = ranges.indexOfLast { clampedBmi >= it.first.start }
        val currentRange = ranges.getOrNull(currentRangeIndex) ?: ranges.first()
        val currentType = currentRange.second.first

        val rangeStart = currentRange.first.start
        val rangeEnd = currentRange.first.endInclusive
        val rangeLength = rangeEnd - rangeStart

        // A value between two ranges (e.g. 18.45) belongs to the lower one, as in
        // BMIUtils.getBMIType; -1 (below the first range) puts the arrow at the left edge.
        val currentBmiOffset = if (currentRangeIndex == -1) {
            0f
        } else {
            val offsetBefore = rangeWidths.take(currentRangeIndex).sum() +
                    currentRangeIndex * gapPx
            // Progress is the fraction of the way through the range. Continuing the example, (20.0
            // − 18.5) / 4.4 ≈ 0.341, and with offsetBefore = 172.9 + 5 the marker sits at about
            // 177.9 + 0.341 × 230.6 ≈ 256.5 px.
            val inRangeProgress = ((clampedBmi - rangeStart) / rangeLength).coerceIn(0.0, 1.0)
            offsetBefore + rangeWidths[currentRangeIndex] * inRangeProgress.toFloat()
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val indicatorColor = BMIUtils.getColor(currentType)
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(12.dp),
                contentAlignment = Alignment.CenterStart) {
                // This value is the full 16.dp canvas width in pixels. Halving it at the offset
                // moves the canvas left so the triangle's tip, not its left edge, sits on the BMI
                // position.
                val arrowHalfWidthPx = with(LocalDensity.current) { 16.dp.toPx() }
                // 三角形游标
                Canvas(
                    modifier = Modifier
                        .size(16.dp, 8.dp)
                        .offset {
                            IntOffset(
                                x = (currentBmiOffset - arrowHalfWidthPx / 2).roundToInt(),
                                y = (0 - 5)
                            )
                        }
                ) {
                    // The path runs along the top edge and down to the bottom centre, which gives
                    // a downward-pointing triangle in the colour of the current type.
                    drawPath(
                        path = Path().apply {
                            moveTo(0f, 0f)
                            lineTo(size.width, 0f)
                            lineTo(size.width / 2f, size.height)
                            close()
                        },
                        color = indicatorColor)
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each segment is sized by weight, mirroring rangeWidths, so this drawn bar and
                // the computed offsets stay in step.
                ranges.forEach { (_, typeWithWeight) ->
                    val (type, weight) = typeWithWeight
                    Box(
                        modifier = Modifier
                            .weight(weight)
                            .fillMaxHeight()
                            .background(color = BMIUtils.getColor(type), shape = RoundedCornerShape(10.dp))
                    )
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // 最基础的分割线位置参考
                val boundaryPositions = mutableListOf<Float>()
                var acc = 0f // 起始为0，累加px
                // After segment i, acc holds its right edge plus one gap, which is the x where
                // segment i+1 starts. So boundaryPositions[i] is the left edge of the range
                // labelled in the next loop.
                ranges.forEachIndexed { index, _ ->
                    acc += rangeWidths[index] + gapPx   // 加上当前段的宽度和gap
                    boundaryPositions.add(acc)
                }
                // 标出每段的起始值
                ranges.drop(1).forEachIndexed { index, pair ->
                    val range = pair.first
                    val startValue = range.start.toString()
                    // The index comes from the drop(1) list, so index 0 here is the Normal range,
                    // placed at boundaryPositions[0], the end of Underweight plus its gap.
                    val offset = boundaryPositions[index].toDp()

                    // The label shows range.start as a Double, such as "18.5". The −6.dp shift
                    // roughly centres the text on the boundary.
                    Text(startValue,
                        modifier = Modifier.offset(
                            offset - 6.dp,
                            0.dp),
                        color = colorResource(R.color.gl_black),
                        fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun Float.toDp(): Dp {
    // This turns a pixel value into dp by dividing by the current density, the reverse of toPx.
    val dp = this.div(LocalDensity.current.density).dp
    return dp
}

@Preview(name = "BMI Indicator Weighted", showBackground = true)
@Composable
fun PreviewBMIIndicatorWeighted() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The preview cases cover the low end, the starts and ends of ranges, and a value above 40
        // that gets clamped.
        BMIIndicator(bmi = 1.5)
        BMIIndicator(bmi = 18.5)
        BMIIndicator(bmi = 22.9)
        BMIIndicator(bmi = 25.0)
        BMIIndicator(bmi = 132.0)
    }
}
