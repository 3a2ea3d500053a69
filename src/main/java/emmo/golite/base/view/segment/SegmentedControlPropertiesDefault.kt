package emmo.golite.base.view.segment

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SegmentedControlPropertiesDefault {

    /**
     * Marked composable, so it can only be called during composition, and it builds a new
     * properties object on each call.
     */
    @Composable
    fun values(): SegmentedControlProperties {
        // Selected labels are white and unselected ones black, so the label colour alone marks the
        // selected segment.
        return SegmentedControlProperties(
            indicatorCornerSize = 0.dp,
            indicatorColorFocused = Color(0x1F767680),
            indicatorItemCornerSize = 2.dp,
            indicatorItemPadding = 9.dp,
            indicatorHeight = 12f.dp,
            indicatorElevation = Color(0xFF000000),
            outerBorderWidth = 0.5f.dp,
            outerBorderColor = Color(0x0A000000),
            labelColor = Color(0xFFFFFFFF),
            indicatorHorizontalPadding = 7.dp,
            indicatorVerticalPadding = 6.dp,
            labelHeight = 12f.dp,
            labelFontSize = 12.sp,
            labelFontWeight = FontWeight.Medium,
            labelUnSelectedColor = Color(0xFF000000),
            indicatorColorUnFocused = Color(0xFF000000),
            animationDuration = 500,
            animationEasing = FastOutSlowInEasing,
        )
    }
}
