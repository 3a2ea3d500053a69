/*
 * Draws one day cell of a weight calendar: a circle holding the day of the month, then the day's
 * weight and a change value underneath. The composable derives three values, each cached with
 * remember plus derivedStateOf and recomputed when its keys change: whether the day is today, the
 * displayed weight, and the change text. The record's presence decides the circle fill, the day
 * text colour and whether a change is shown, while the sign of diff picks the change colour.
 */
package emmo.golite.app.ui.screen.home.component.calendar.item

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.preferWeight
import emmo.golite.base.extensions.day
import emmo.golite.base.extensions.toYmd

@Composable
fun CalendarWeightItem(time: Long, data: WeightRecord?, diff: Double = 0.0) {
    // Compares the calendar day of time with the current clock through toYmd, and is recomputed
    // only when time changes.
    val isToday by remember(time) {
        derivedStateOf {
            time.toYmd() == System.currentTimeMillis().toYmd()
        }
    }
    // Converts preferWeight with kg2Unit; with no record it stays 0.0, which the weight text below
    // shows as "-".
    val weight by remember(time, data) {
        derivedStateOf {
            if (data != null) {
                data.preferWeight.kg2Unit()
            } else {
                0.0
            }
        }
    }
    // A single space when there is no record keeps the line's height. Otherwise, diff 1.5 gives
    // "↑" plus glDecimalString(1.5), -0.8 gives "↓" plus the formatted 0.8, and 0.0 gives "-".
    val diffStr by remember(time, data, diff) {
        derivedStateOf {
            if (data == null) {
                " "
            } else if (diff > 0) {
                "↑${diff.glDecimalString()}"
            } else if (diff < 0) {
                "↓${(-diff).glDecimalString()}"
            } else {
                "-"
            }
        }
    }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // aspectRatio(1f) on a full-width box makes a square that CircleShape turns into a circle.
        // It is filled with the weight colour only when a record exists, and the border is visible
        // only for today.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(
                    if (data != null) CalendarTab1Type.Weight.bgColor else Color(0xFFE8E8E8),
                    shape = CircleShape
                )
                .border(
                    2.dp,
                    if (isToday) CalendarTab1Type.Weight.color else Color.Transparent,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {

            // White text on a filled circle, black on the grey one.
            Text(
                text = time.day.toString(),
                color = if (data != null) Color.White else colorResource(id = R.color.gl_black),
                fontSize = 13.sp,
                fontWeight = FontWeight.W600
            )
        }
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = if (weight > 0) weight.glDecimalString() else "-",
            color = colorResource(id = R.color.gl_black_50),
            fontSize = 9.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 9.sp
        )
        // Orange only for a gain; a loss, zero or blank change uses green.
        val color =
            colorResource(id = (if (diff > 0) R.color.gl_orange else R.color.gl_green))
        Text(
            text = diffStr,
            color = color,
            fontSize = 9.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 9.sp
        )
    }
}

@Composable
@Preview(showBackground = true)
fun CalendarWeightItemPreview() {
    // An 80.0 morning value with diff 10.0 shows an orange up arrow.
    CalendarWeightItem(System.currentTimeMillis(), WeightRecord(morningValue = 80.0), 10.0)
}
