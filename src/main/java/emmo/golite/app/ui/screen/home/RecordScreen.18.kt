package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import emmo.golite.app.ui.theme.fontRoundedBold

/**
 * Shows an amount with a "kcal" suffix above a caption; the amount has no grouping, so 1500 shows
 * as "1500".
 */
@Composable
private fun CalorieSpend(amount: Int, label: String) {
    val mutedText = Color(0xFFA0ADB6)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Bottom alignment keeps the smaller "kcal" on the same bottom edge as the larger number.
        Row(verticalAlignment = Alignment.Bottom) {
            // Line height equal to font size removes extra vertical padding so both texts' bottoms
            // line up.
            Text(
                text = amount.toString(),
                color = mutedText,
                fontSize = 16.sp,
                fontFamily = fontRoundedBold,
                lineHeight = 16.sp
            )
            Text(
                text = "kcal", color = mutedText, fontSize = 13.sp,
                fontFamily = fontRoundedBold,
                lineHeight = 13.sp,
            )
        }
        Text(
            text = label,
            color = mutedText,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
