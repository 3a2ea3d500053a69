/*
 * Draws a thin horizontal rule: a Box whose height is the thickness, filled with color across the
 * width left after equal side insets.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GLDivider(
    color: Color = Color(0xFFECECEC),
    thickness: Dp = 0.5.dp,
    horizontalPadding: Dp = 0.dp
) {
    Box(
        modifier = Modifier
            .padding(start = horizontalPadding, end = horizontalPadding)
            .fillMaxWidth()
            .height(thickness)
            .background(color)
    ) {}
}
