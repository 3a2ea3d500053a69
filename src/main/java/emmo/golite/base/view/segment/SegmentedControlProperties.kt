package emmo.golite.base.view.segment

import androidx.compose.animation.core.Easing
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Look of a segmented control: the container (track), the sliding indicator behind the selected
 * item, the item labels and the slide animation. itemHeight fixes each item's height when given.
 */
data class SegmentedControlProperties(
    val offset: Dp,
    val containerBackgroundColor: Color,
    val containerCornerRadius: Dp,
    val containerPadding: Dp,
    val indicatorColor: Color,
    val indicatorRadius: Dp,
    val indicatorElevation: Dp,
    val indicatorShadowColor: Color,
    val indicatorBorderWidth: Dp,
    val indicatorBorderColor: Color,
    val indicatorHorizontalPadding: Dp,
    val indicatorVerticalPadding: Dp,
    val itemHeight: Dp = Dp.Unspecified,
    val labelColor: Color,
    val labelUnSelectedColor: Color,
    val labelFontSize: TextUnit,
    val labelFontWeight: FontWeight,
    val animationDurationMillis: Int,
    val easing: Easing,
)

/**
 * One segment; only its title is drawn.
 */
data class SegmentedControlItem(val title: String)
