/*
 * Draws one square calendar day cell. A positive drawable id shows that sticker. Any other id
 * shows a grey circle, and the day-of-month number appears only when the id is exactly zero. When
 * the cell's date is today, a 2dp ring in the parent colour is drawn. Two blank 9sp text rows
 * below the tile reserve caption space, and all text sizes scale by density.
 */
package emmo.golite.app.ui.screen.home.component.calendar.item

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.view.GLResImage
import emmo.golite.base.extensions.getDay
import emmo.golite.base.extensions.toYmd

@Composable
fun CalendarStickerItem(
    timeMillis: Long,
    @DrawableRes itemIcon: Int,
    parentColor: Color,
    density: Float = 1f
) {
    // Compares calendar dates via toYmd rather than raw millis, so any time within today matches.
    // The remembered value is recomputed only when timeMillis changes.
    val isCurrentDay by remember (timeMillis) {
        derivedStateOf {
            timeMillis.toYmd() == System.currentTimeMillis().toYmd()
        }
    }
    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only positive ids are treated as drawables. For example, -1 falls to the else branch and
        // yields a grey circle with no number, because the text below requires exactly 0.
        if (itemIcon > 0) {
            // The circular clip applies only to today, so its sticker is cropped inside the ring.
            // The border is always drawn, just transparent on other days.
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(if (isCurrentDay) CircleShape else RectangleShape)
                .border(
                    width = 2.dp,
                    color = if (isCurrentDay) parentColor else Color.Transparent,
                    shape = CircleShape
                ),
                contentAlignment = Alignment.TopStart
            ) {
                // Scaling by 1.1 draws the image 10% larger than the box, and the Box's clip crops
                // the overflow.
                GLResImage(
                    itemIcon,
                    modifier = Modifier
                        .fillMaxSize()
                        .scale(1.1f)
                )
            }
        } else {
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(Color(0xFFE8E8E8), CircleShape)
                .border(
                    width = 2.dp,
                    color = if (isCurrentDay) parentColor else Color.Transparent,
                    shape = CircleShape
                ),
                contentAlignment = Alignment.Center
            ) {
                if (itemIcon == 0) {
                    // Font size scales linearly with density, e.g. density 1.5 gives 13 × 1.5 =
                    // 19.5sp.
                    Text(
                        text = timeMillis.getDay().toString(),
                        color = colorResource(R.color.gl_black),
                        fontSize = (13 * density).sp,
                        fontWeight = FontWeight.W600
                    )
                }
            }

        }
        Spacer(Modifier.height(3.dp))
        // Each space-only row has lineHeight equal to its fontSize, so it reserves about 9 ×
        // density sp of height.
        Text(
            text = " ",
            color = colorResource(R.color.gl_black_60),
            fontSize = (9 * density).sp,
            lineHeight = (9 * density).sp,
            fontWeight = FontWeight.W600
        )
        Text(
            text = " ",
            color = Color.Unspecified,
            fontSize = (9 * density).sp,
            lineHeight = (9 * density).sp,
            fontWeight = FontWeight.W600
        )
    }
}

@Preview
@Composable
fun CalendarStickerItemPreview() {
    // Uses the current time, so the preview shows the today ring around the sticker.
    CalendarStickerItem(
        timeMillis = System.currentTimeMillis(),
        itemIcon = R.mipmap.ic_mood_sticker_11,
        parentColor = Color(0xFFF8A943)
    )
}
