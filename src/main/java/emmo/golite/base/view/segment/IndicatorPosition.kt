package emmo.golite.base.view.segment

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * PURPOSE: Represents the position and size of the indicator.
 *
 * @property left The left position of the indicator.
 * @property width The width of the indicator.
 */
@Immutable
data class IndicatorPosition(
    val left: Dp,
    val width: Dp
)
