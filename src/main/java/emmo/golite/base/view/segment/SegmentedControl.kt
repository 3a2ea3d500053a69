/*
 * Draws a horizontally scrolling row of selectable items inside a rounded container, with an
 * indicator layer beneath the items. SegmentedControl passes screen-derived sizes to
 * SegmentedControlContainer. The container measures the items, picks their widths, and reports
 * each item's center back through onCentersChanged into shared state. A LaunchedEffect keyed on
 * that state and on selectedIndex then animates the scroll so that the selected item sits at
 * mid-screen.
 */
package emmo.golite.base.view.segment

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Holds the item centers reported by the container, so scrolling can react after each layout pass.
 */
@Composable
fun SegmentedControl(
    modifier: Modifier = Modifier,
    state: ScrollState = rememberScrollState(),
    segmentedControlProperties: SegmentedControlProperties,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
    itemWidthMode: ItemWidthMode,
    items: List<SegmentedControlItem>
) {

    // Starts empty, so the scroll effect does nothing until the first measure reports centers.
    var itemCenters: MutableState<List<Int>> = remember { mutableStateOf(listOf()) }

    // Target inner width of the container, equal to the screen width minus the outer offset and
    // the container padding on both sides.
    val width = LocalConfiguration.current.screenWidthDp.dp - segmentedControlProperties.offset * 2 - segmentedControlProperties.containerPadding * 2
    // A center lies at offset + containerPadding + center from the scroll origin. Subtracting half
    // the screen from that point gives center - offsetPx as the scroll value that puts the item at
    // mid-screen.
    val offsetPx = with(LocalDensity.current) {
        ((LocalConfiguration.current.screenWidthDp.dp.toPx() / 2f) - (segmentedControlProperties.offset.toPx()
                + segmentedControlProperties.containerPadding.toPx())).roundToInt()
    }

    // Scroll so that the selected item's center lines up with the middle of the screen
    LaunchedEffect(selectedIndex, itemCenters.value) {
        // Skips scrolling when the centers are not yet known or selectedIndex is outside the list.
        val center = itemCenters.value.getOrNull(selectedIndex) ?: return@LaunchedEffect
        // ScrollState coerces the target into its scroll range, so items near either end stop at
        // the edge instead of centering.
        state.animateScrollTo(
            center - offsetPx,
            tween(
                durationMillis = segmentedControlProperties.animationDurationMillis,
                easing = segmentedControlProperties.easing
            )
        )
    }

    // The padding is applied after horizontalScroll, so the offset scrolls together with the
    // content.
    Row(
        modifier
            .fillMaxWidth()
            .horizontalScroll(state)
            .padding(segmentedControlProperties.offset),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        SegmentedControlContainer(
            containerBackgroundColor = segmentedControlProperties.containerBackgroundColor,
            containerCornerRadius = segmentedControlProperties.containerCornerRadius,
            containerPadding = segmentedControlProperties.containerPadding,
            width = width,
            itemWidthMode = itemWidthMode,
            content = {
                items.mapIndexed { index, item ->
                    SegmentedControlItemUi(
                        item,
                        selectedIndex == index,
                        segmentedControlProperties,
                        onClick = { onItemSelected(index) }
                    )
                }
            },
            indicator = segmentedControlIndicator(selectedIndex, segmentedControlProperties),
            onCentersChanged = { itemCenters.value = it }
        )
    }
}

/**
 * Lays out the items side by side at computed widths and draws the indicator from their resulting
 * start and width values.
 */
@Composable
private fun SegmentedControlContainer(
    containerBackgroundColor: Color,
    containerCornerRadius: Dp,
    containerPadding: Dp,
    width: Dp,
    itemWidthMode: ItemWidthMode? = null,
    content: @Composable () -> Unit,
    indicator: @Composable (indicatorPositions: List<IndicatorPosition>) -> Unit,
    onCentersChanged: (List<Int>) -> Unit
) {
    SubcomposeLayout(
        modifier = Modifier
            .background(color = containerBackgroundColor, shape = RoundedCornerShape(containerCornerRadius))
            .padding(containerPadding)
    ) { constraints ->
        val itemsContent: @Composable () -> Unit = content
        val itemPlaceables = subcompose(ItemsSlot, itemsContent)
        // Every item is given the tallest intrinsic height, so all items share one height.
        val maxHeight = itemPlaceables.maxOf { it.maxIntrinsicHeight(Int.MAX_VALUE) }
        val natural = itemPlaceables.map { it.maxIntrinsicWidth(maxHeight) }
        val targetWidthPx = width.roundToPx()
        // When the items don't fit, they keep their natural widths and the row scrolls. When they
        // fit, either every item gets an equal width or the spare space is shared out.
        val allocationStrategy = when {
            targetWidthPx < natural.sum() -> Allocation.WRAP
            itemWidthMode == ItemWidthMode.Equal -> Allocation.EQUAL
            else -> Allocation.PROPORTION
        }

        val itemWidths = when (allocationStrategy) {
            Allocation.WRAP -> natural
            Allocation.EQUAL -> List(itemPlaceables.size) { targetWidthPx / itemPlaceables.size }
            Allocation.PROPORTION -> {
                // For example, a target of 300 with natural widths 50, 70 and 100 gives extra = 80
                // / 6 = 13. The widths become 76, 96 and 126, with a total of 298, since integer
                // division drops the remainder.
                val extra = (targetWidthPx - natural.sum()) / (natural.size * 2)
                natural.map { w -> w + extra * 2 }
            }
        }

        val maxWidth = itemWidths.sum()
        val placeables = itemPlaceables.zip(itemWidths) { placeable, w ->
            placeable.measure(Constraints.fixed(width = w, height = maxHeight))
        }
        // With widths 76, 96 and 126, the running sums are 0, 76, 172 and 298. Dropping the last
        // gives each item's start.
        val starts = itemWidths.runningFold(0) { a, b -> a + b }.dropLast(1)
        val positions = placeables.zip(starts) { placeable, start ->
            IndicatorPosition(start.toDp(), placeable.width.toDp())
        }
        // Gives centers 38, 124 and 235 for that example.
        val centers = itemWidths.zip(starts) { w, s -> s + w / 2 }
        // Writing this into state during measure restarts the scroll effect whenever the centers
        // change.
        onCentersChanged(centers)

        layout(maxWidth, maxHeight) {
            // The indicator is subcomposed only once the positions are known. It is placed before
            // the items, so it is drawn beneath them.
            val indicators = subcompose(IndicatorSlot) { indicator(positions) }
            indicators.forEach { indicator ->
                indicator.measure(Constraints.fixed(width = maxWidth, height = maxHeight)).place(0, 0)
            }

            placeables.forEachIndexed { index, placeable ->
                placeable.place(starts[index], 0)
            }
        }
    }
}
