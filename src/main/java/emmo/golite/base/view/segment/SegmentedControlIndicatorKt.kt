/*
 * Builds the sliding indicator for a segmented control. It returns a composable lambda that takes
 * every segment's IndicatorPosition and draws one box at the entry for index. The box moves to
 * that entry through indicatorOffset, then takes a shadow, a border and a background fill. All
 * three use the same corner radius and styling from SegmentedControlProperties.
 */
package emmo.golite.base.view.segment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow

/**
 * index must be valid for the list passed to the lambda, because indicators[index] throws
 * otherwise. Border is applied outside background, so its stroke is drawn over the fill, and the
 * shadow comes first so it renders beneath both.
 */
@Composable
fun segmentedControlIndicator(
    index: Int,
    segmentedControlProperties: SegmentedControlProperties
): @Composable (List<IndicatorPosition>) -> Unit = { indicators ->
    Box(
        modifier = Modifier
            .indicatorOffset(
                indicators[index],
                segmentedControlProperties.animationDurationMillis,
                segmentedControlProperties.easing
            )
            .fillMaxSize()
            .shadow(
                elevation = segmentedControlProperties.indicatorElevation,
                shape = RoundedCornerShape(segmentedControlProperties.indicatorRadius),
                ambientColor = segmentedControlProperties.indicatorShadowColor,
                spotColor = segmentedControlProperties.indicatorShadowColor
            )
            .border(
                segmentedControlProperties.indicatorBorderWidth,
                segmentedControlProperties.indicatorBorderColor,
                RoundedCornerShape(segmentedControlProperties.indicatorRadius)
            )
            .background(
                color = segmentedControlProperties.indicatorColor,
                shape = RoundedCornerShape(segmentedControlProperties.indicatorRadius)
            )
    )
}
