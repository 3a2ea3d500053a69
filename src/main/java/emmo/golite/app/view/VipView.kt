/*
 * Renders a compact badge: a clipped box painted with a two-color horizontal gradient and a white
 * shimmer at half alpha. Inside, a row holds the label PLUS and a star image. The box's modifier
 * chain sets the shape and fill, and the row lays out the text and icon.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.theme.fontRoundedHeavy

@Composable
fun VipBadge() {
    // Padding is applied last, so the clipped gradient and shimmer cover the padded area as well
    // as the content.
    Box(
        modifier = Modifier
            // Corner radii in percent; the bottom-start corner is less rounded
            .clip(RoundedCornerShape(45, 45, 45, 10))
            .background(
                Brush.horizontalGradient(
                    listOf(
                        GLColor.purple_1,
                        Color(0xFF1EAE98)
                    )
                )
            )
            .shimmer(Color.White.copy(alpha = .5f))
            .padding(horizontal = 7.dp, vertical = 4.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A line height equal to the font size keeps the label's line box close to the height
            // of the 16.dp icon.
            Text(
                text = "PLUS",
                fontSize = 16.sp,
                fontFamily = fontRoundedHeavy,
                color = Color.White,
                lineHeight = 16.sp
            )

            Spacer(modifier = Modifier.width(4.dp))

            // The star icon is sized to match the text.
            GLResImage(
                resId = R.mipmap.ic_vip_star,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}
