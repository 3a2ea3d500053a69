package emmo.golite.base.view.wheelview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

/**
 * Look of the band a wheel draws over its middle row; enabled = false leaves the band to the
 * caller. A wheel loops only when both endless and WheelView's isEndless are set.
 * selectEffectEnabled adds a haptic tick on every row change.
 */
data class SelectorOptions(
    val enabled: Boolean = true,
    val endless: Boolean = true,
    val selectEffectEnabled: Boolean = false,
    val color: Color = Color.Black,
    val alpha: Float = 0.05f,
    val shape: Shape = RoundedCornerShape(10.dp),
)

/**
 * A vertical wheel of itemCount rows of size.height, with visibleCount (1..4) rows shown above and
 * below the selected one. It snaps to the nearest row when a scroll ends and then reports that
 * row's index through onSelected.
 */
@Composable
fun WheelView(
    modifier: Modifier = Modifier,
    size: DpSize,
    selectionIndex: Int = 0,
    itemCount: Int,
    visibleCount: Int = 4,
    isEndless: Boolean = true,
    onSelected: (Int) -> Unit,
    selectorOptions: SelectorOptions = SelectorOptions(),
    userScrollEnabled: Boolean = true,
    content: @Composable LazyItemScope.(index: Int) -> Unit,
) {
    InfiniteWheelViewImpl(
        modifier = modifier,
        size = size,
        // indexOf gives -1 for a value outside the list; start at the first row then.
        startIndex = max(selectionIndex, 0),
        itemCount = itemCount,
        visibleCount = visibleCount,
        isEndless = isEndless && selectorOptions.endless && itemCount > 0,
        onFocusItem = onSelected,
        selectorOption = selectorOptions,
        userScrollEnabled = userScrollEnabled,
        content = content,
    )
}

/**
 * Draws the selection band over the middle row of a wheel whose height is the caller's modifier.
 */
@Composable
fun SelectionView(
    modifier: Modifier = Modifier,
    options: SelectorOptions,
    visibleCount: Int,
) {
    val rows = max(1, min(visibleCount, 4)) * 2 + 1
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(1f / rows)
                .background(options.color.copy(alpha = options.alpha), options.shape)
        )
    }
}
