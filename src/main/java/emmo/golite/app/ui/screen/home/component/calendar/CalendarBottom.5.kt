package emmo.golite.app.ui.screen.home.component.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab2Type
import emmo.golite.app.constant.MoodType
import emmo.golite.app.constant.PeriodType
import emmo.golite.app.constant.PoopType
import emmo.golite.app.constant.SleepType
import emmo.golite.app.constant.SportType
import emmo.golite.app.model.DailyRecord
import emmo.golite.app.ui.theme.fontRoundedMedium

// Finds the title of the sticker whose type name matches the selected entry key,
// or "-" when there are no records or no matching type.
private fun stickerTitle(
    type: CalendarTab2Type,
    records: State<List<DailyRecord>>,
    sticker: State<Map.Entry<String, List<DailyRecord>>>
): String {
    // Empty records short-circuit to "-" before the entry key is read, even if that key would
    // match a type.
    if (records.value.isEmpty()) {
        return "-"
    }
    // The `when` has no else branch, so a new CalendarTab2Type value will not compile until it
    // gets a lookup here. Keys must equal the enum `name` exactly, including case.
    return when (type) {
        CalendarTab2Type.Mood -> {
            MoodType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Sleep -> {
            SleepType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Poop -> {
            PoopType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Sport -> {
            SportType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }

        CalendarTab2Type.Period -> {
            PeriodType.entries.firstOrNull { it.name == sticker.value.key }?.title ?: "-"
        }
    }
}


/**
 * The default colors call colorResource, which is itself composable, so they resolve from
 * resources when the caller composes.
 */
@Composable
fun ItemBlock(
    title: String = "", content: String,
    titleColor: Color = colorResource(id = R.color.gl_black),
    contentColor: Color = colorResource(id = R.color.gl_black_60),
    block: (@Composable () -> Unit)? = null
) {
    // The height stays at 80dp whatever the title, block or content size.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .background(Color.White, RoundedCornerShape(20.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A custom block replaces the default title text when given
            if (block == null) {
                Text(
                    text = title,
                    color = titleColor,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontRoundedMedium,
                )
            } else {
                // When a block is passed, title and titleColor are not used.
                block()
            }
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = content, color = contentColor, fontSize = 13.sp
            )
        }
    }
}
