/*
 * Draws a segmented control whose segments sit side by side at their natural widths, with a
 * selection indicator drawn behind them. ShortSegmentedControl turns each item into a clickable
 * segment and builds the indicator for the selected index. It then hands both to
 * ShortSegmentedControlContainer. The container measures the segments in a SubcomposeLayout and
 * works out each segment's left edge and width. Only then does it compose the indicator with those
 * positions, so the indicator follows the measured segments.
 */
package emmo.golite.base.view.segment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.util.fastForEach

@Composable
fun ShortSegmentedControl(
    modifier: Modifier = Modifier,
    properties: SegmentedControlProperties = SegmentedControlPropertiesDefault.values(),
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    items: List<SegmentedControlItem>
) {
    val itemsContent: @Composable () -> Unit = {
        items.mapIndexed { index, label ->
            val isSelected = selectedIndex == index
            // Remembered per index and callback, so each segment keeps the same click lambda
            // across recompositions unless onItemSelected changes.
            val setOnItemSelected: () -> Unit = remember(onItemSelected, index) {
                { onItemSelected(index) }
            }
            SegmentedControlItemUi(
                item = label,
                isSelected = isSelected,
                properties = properties,
                onClick = setOnItemSelected
            )
        }
    }
    // The indicator is a composable that takes segment positions, which it receives only during
    // measurement in the container.
    val indicator = segmentedControlIndicator(index = selectedIndex, segmentedControlProperties = properties)
    Row(
        modifier = modifier.padding(properties.offset),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        ShortSegmentedControlContainer(
            containerBackgroundColor = properties.containerBackgroundColor,
            containerCornerRadius = properties.containerCornerRadius,
            containerPadding = properties.containerPadding,
            items = itemsContent,
            indicator = indicator
        )
    }
}

@Composable
private fun ShortSegmentedControlContainer(
    containerBackgroundColor: Color,
    containerCornerRadius: Dp,
    containerPadding: Dp,
    items: @Composable () -> Unit,
    indicator: @Composable (List<IndicatorPosition>) -> Unit,
){

    // Background comes before padding, so the rounded colour fills the padded area and the
    // segments sit inset by containerPadding.
    val modifier = Modifier.background(containerBackgroundColor, shape = RoundedCornerShape(containerCornerRadius))
        .padding(containerPadding)

    // The measure policy is rebuilt whenever the items or indicator lambda instance changes.
    val measurePolicy: SubcomposeMeasureScope.(Constraints) -> MeasureResult = remember(items, indicator){
        measure@ { constraints ->
            val measurables = subcompose(ItemsSlot, items)
            // Every item takes the height of the tallest one and its own intrinsic width
            val rowHeight = measurables.maxOf { it.maxIntrinsicHeight(Constraints.Infinity) }
            // Each width is the intrinsic width at the shared row height, and rowWidth is their
            // sum, so the control is exactly as wide as its segments.
            val itemsWidth = measurables.map { it.maxIntrinsicWidth(rowHeight) }
            val rowWidth = itemsWidth.sum()

            val placeables = measurables.zip(itemsWidth)
                .map {
                    val (item, width) = it
                    item.measure(Constraints.fixed(width, rowHeight))
                }


            // Prefix sums of the widths: widths 40, 60, 50 give 0, 40, 100, 150, where 150 equals
            // rowWidth and the others are left edges.
            val newArray = ArrayList<Int>(itemsWidth.size + 1)
            newArray.add(0)
            itemsWidth.fold(0) { runningTotal, value ->
                val newTotal = runningTotal + value
                newArray.add(newTotal)
                newTotal
            }

            val xPositions = newArray.dropLast(1)

            val indicatorPositions = placeables.zip(xPositions).map {
                val (item, x) = it
                // Pixel offsets become Dp because IndicatorPosition holds Dp values.
                IndicatorPosition(left = x.toDp(), width = item.width.toDp())
            }

            return@measure layout(rowWidth, rowHeight){
                // The indicator is subcomposed here because its positions exist only after the
                // items are measured. It fills the whole row and is placed first, so the segments
                // draw over it.
                subcompose(IndicatorSlot){ indicator(indicatorPositions) }.fastForEach { it ->
                    it.measure(Constraints.fixed(rowWidth, rowHeight)).also {
                        it.place(0 ,0)
                    }
                }

                // xPositions has one entry per placeable, so the index lookup stays in range.
                placeables.forEachIndexed { index, placeable ->
                    placeable.place(xPositions[index], 0)
                }
            }
        }
    }



    SubcomposeLayout(modifier = modifier, measurePolicy = measurePolicy)
}
