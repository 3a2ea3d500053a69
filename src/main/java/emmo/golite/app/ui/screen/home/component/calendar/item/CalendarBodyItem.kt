/*
 * Renders one day cell of a body-record calendar: a grey circle holding the day number, filled
 * with that day's front or back photo when one exists and ringed in the body-image colour when the
 * day is today, with the weight shown beneath. The three inputs become remembered derived values
 * that are recomputed only when their keyed argument changes. Every font size is multiplied by
 * sizeScale so the cell can scale with its grid.
 */
package emmo.golite.app.ui.screen.home.component.calendar.item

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.view.GLImage
import emmo.golite.base.extensions.getDay
import emmo.golite.base.extensions.toYmd

@Composable
fun CalendarBodyItem(time: Long, weightData: WeightRecord?, bodyData: DailyRecord?, sizeScale: Float = 1f) {
  // Comparing toYmd results matches any timestamp within the same calendar day; since the key is
  // only time, a cell that stays composed past midnight keeps its earlier answer.
  val isToday by remember(time) { derivedStateOf { time.toYmd() == System.currentTimeMillis().toYmd() } }
  // A null record yields 0.0, which the label below shows as "-".
  val weight by remember(weightData) { derivedStateOf { if (weightData != null) weightData.getPreferWeight().kg2Unit() else 0.0 } }
  val photo by remember(bodyData) {
    derivedStateOf { // front photo first, otherwise the back photo
      when {
        bodyData == null -> ""
        bodyData.frontPhoto.isNotEmpty() -> bodyData.frontPhoto
        bodyData.backPhoto.isNotEmpty() -> bodyData.backPhoto
        else -> ""
      }
    }
  }
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
        .background(Color(0xFFE8E8E8), CircleShape)
        .border(2.dp, if (isToday) CalendarTab1Type.BodyImage.color else Color.Transparent, CircleShape),
      contentAlignment = Alignment.Center
    ) {
      // The photo fills the circle and is clipped to it, and the day number is declared after it
      // so it draws on top.
      Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (photo.isNotEmpty()) GLImage(photo, scale = ContentScale.Crop, modifier = Modifier.fillMaxSize().clip(CircleShape))
      }
      // White text keeps the day number readable over a photo.
      Text(time.getDay().toString(), fontSize = (13 * sizeScale).sp, color = if (photo.isNotEmpty()) Color.White else colorResource(R.color.gl_black), fontWeight = FontWeight.W600)
    }
    Spacer(Modifier.height(3.dp))

    // Any weight of zero or less, including the null-record case, shows "-".
    Text(if (weight > 0) weight.glDecimalString() else "-", fontSize = (9 * sizeScale).sp, color = colorResource(R.color.gl_black_60), fontWeight = FontWeight.W600, lineHeight = (9 * sizeScale).sp)
    // This blank row has the same font size and line height as the weight label, reserving a
    // second line of space below it.
    Text(" ", fontSize = (9 * sizeScale).sp, fontWeight = FontWeight.W600, lineHeight = (9 * sizeScale).sp)
  }
}

@Preview
@Composable
fun CalendarBodyItemPreview() {
  // Uses a sample morning weight of 80.0, which goes through kg2Unit before display.
  CalendarBodyItem(System.currentTimeMillis(), WeightRecord(morningValue = 80.0), DailyRecord())
}
