/*
 * Draws one segment of a segmented control as a horizontally and vertically centred text label
 * inside a clickable row. Every size, colour and font comes from the shared
 * SegmentedControlProperties, so the caller only decides which item this is, whether it is
 * selected and what a click does.
 */
package emmo.golite.base.view.segment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

@Composable
internal fun SegmentedControlItemUi(
    item: SegmentedControlItem,
    isSelected: Boolean,
    properties: SegmentedControlProperties,
    onClick: () -> Unit,
) {
    // Clickable comes first in the chain, so the tap area covers the padding too; height is fixed
    // only when itemHeight is set, and with Dp.Unspecified the row sizes itself to the text plus
    // padding.
    Row(
        modifier = Modifier
            .noRippleClickable { onClick() }
            .then(if (properties.itemHeight != Dp.Unspecified) Modifier.height(properties.itemHeight) else Modifier)
            .padding(
                horizontal = properties.indicatorHorizontalPadding,
                vertical = properties.indicatorVerticalPadding,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the colour depends on isSelected; with the defaults, selected text is white and
        // unselected text is black.
        BasicText(
            text = item.title,
            style = TextStyle(
                color = if (isSelected) properties.labelColor else properties.labelUnSelectedColor,
                fontSize = properties.labelFontSize,
                fontWeight = properties.labelFontWeight,
                textAlign = TextAlign.Center,
            ),
        )
    }
}
