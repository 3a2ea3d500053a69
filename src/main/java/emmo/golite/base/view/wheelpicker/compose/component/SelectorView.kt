package emmo.golite.base.view.wheelpicker.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

/**
 * The picker's highlight over the middle row. It fills its parent, which is as tall as the wheels
 * (visibleCount rows on each side of the middle one).
 */
@Composable
fun SelectorView(
    isDarkMode: Boolean = false,
    visibleCount: Int = 4,
) {
    val rows = max(1, min(visibleCount, 4)) * 2 + 1
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
                .fillMaxHeight(1f / rows)
                .background(
                    if (isDarkMode) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.05f),
                    RoundedCornerShape(10.dp)
                )
        )
    }
}
