/*
 * Supplies the default look and timing for the segmented control as a single
 * SegmentedControlProperties value that the item and indicator code read from.
 */
package emmo.golite.base.view.segment

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SegmentedControlPropertiesDefault {

    @Composable
    fun values(): SegmentedControlProperties {
        // Color takes 0xAARRGGBB values, so the container background and indicator border are
        // translucent, while the indicator is opaque black under white selected labels. Animation
        // values are 500 ms with FastOutSlowInEasing.
        return SegmentedControlProperties(
            offset = 0.dp,
            containerBackgroundColor = Color(0x1F767680),
            containerCornerRadius = 9.dp,
            containerPadding = 2.dp,
            indicatorColor = Color(0xFF000000),
            indicatorRadius = 7.dp,
            indicatorElevation = 0.dp,
            indicatorShadowColor = Color(0xFF000000),
            indicatorBorderWidth = 0.5f.dp,
            indicatorBorderColor = Color(0x0A000000),
            indicatorHorizontalPadding = 7.dp,
            indicatorVerticalPadding = 6.dp,
            labelColor = Color(0xFFFFFFFF),
            labelUnSelectedColor = Color(0xFF000000),
            labelFontSize = 12.sp,
            labelFontWeight = FontWeight.Medium,
            animationDurationMillis = 500,
            easing = FastOutSlowInEasing,
        )
    }
}
