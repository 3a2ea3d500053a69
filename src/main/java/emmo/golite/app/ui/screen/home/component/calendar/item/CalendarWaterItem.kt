/*
 * Draws one water-intake day cell for the home calendar: a circle whose grey background fills from
 * the bottom in the water color, in proportion to the day's amount over the configured daily
 * target, with the day number on top. Below the circle sit the amount in ml and a blank spacer
 * line. Today's cell gets a ring in the water color. All font sizes scale with draggingAmount.
 */
package emmo.golite.app.ui.screen.home.component.calendar.item

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer

import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.base.extensions.getDay
import emmo.golite.base.extensions.toYmd

@Composable
fun CalendarWaterItem(timeStamp: Long, water: Double, draggingAmount: Float = 1f) {
    // Compares the toYmd form of timeStamp with that of the current time, so only the calendar day
    // matters, not the time of day.
    val isToday by remember(timeStamp) {
        derivedStateOf { timeStamp.toYmd() == System.currentTimeMillis().toYmd() }
    }

    // Zero shows a single space. Any other amount is truncated by toInt, so 1250.7 displays as
    // "1250 ml".
    val waterText by remember(water) {
        derivedStateOf {
            if (water == 0.toDouble()) " " else "${water.toInt()} ml"
        }
    }

    // Filled share of the daily water target
    val waterFactor by remember(water) {
        // A target of 0 yields 0 instead of dividing by zero. For example, 1000 ml against a 2000
        // ml target gives 0.5, a half-filled circle. The target is not a remember key, so only a
        // change in water recomputes this.
        derivedStateOf {
            val waterTarget = AppConfigProvider.appConfig.waterTarget
            if (waterTarget == 0) 0f else (water.div(waterTarget)).toFloat()
        }
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f, false)
                .clip(CircleShape)
                .border(
                    width = 2.dp,
                    color = if (isToday) CalendarTab1Type.Water.color else Color.Transparent,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center,

            ) {
            // The grey base layer comes first so the water level draws over it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFE8E8E8))
            )

            // The water level is anchored at the bottom with height waterFactor of the circle, and
            // the parent's CircleShape clip rounds its edges.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(fraction = waterFactor)
                    .align(Alignment.BottomCenter)
                    .background(CalendarTab1Type.Water.bgColor)
            )
            // The day number is drawn last so it stays above both layers: 13sp at draggingAmount
            // 1, 6.5sp at 0.5.
            Text(
                timeStamp.getDay().toString(),
                color = colorResource(id = R.color.gl_black),
                fontSize = (13f * draggingAmount).sp,
                fontWeight = FontWeight.W600
            )

        }

        Spacer(modifier = Modifier.height(3.dp))

        Text(
            waterText,
            color = colorResource(id = R.color.gl_black_60),
            fontSize = (9f * draggingAmount).sp,
            fontWeight = FontWeight.W600,
            lineHeight = (9f * draggingAmount).sp
        )

        // A blank line with the same scaled metrics as the amount label adds vertical room under
        // it.
        Text(
            " ",
            color = Color.Unspecified,
            fontSize = (9f * draggingAmount).sp,
            fontWeight = FontWeight.W600,
            lineHeight = (9f * draggingAmount).sp
        )

    }
}

@Preview
@Composable
fun CalendarWaterItemPreview() {
    // The current time makes the preview show today's ring, and the fill depends on the configured
    // target.
    CalendarWaterItem(System.currentTimeMillis(), 1000.0)
}
