/*
 * Renders one calendar day cell for the workout tab: a circular day badge with that day's workout
 * totals written beneath it. The caller passes the cell's timestamp and the records for it, and
 * the composable only reads them. The sums are remembered per record list and the today flag per
 * timestamp, so each is recomputed only when its input changes. An empty list switches every
 * element to its idle look.
 */
package emmo.golite.app.ui.screen.home.component.calendar.item

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredWidth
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.CalendarTab1Type
import emmo.golite.app.entity.db.WorkoutRecord
import emmo.golite.app.ui.theme.workoutFontColor
import emmo.golite.base.extensions.getDay
import emmo.golite.base.extensions.toYmd

@Composable
fun CalendarWorkoutItem(
    timestamp: Long,
    workoutRecord: List<WorkoutRecord>,
) {
    // Compares toYmd() of the cell timestamp with toYmd() of the current time, so any two instants
    // with equal toYmd values count as today.
    val isToday by remember(timestamp) {
        derivedStateOf { timestamp.toYmd() == System.currentTimeMillis().toYmd() }
    }
    // Durations are summed as Double and then truncated, so 30.5 + 20.7 = 51.2 shows as 51.
    val totalDuration by remember(workoutRecord) {
        derivedStateOf { workoutRecord.sumOf { it.duration }.toInt() }
    }
    val totalCalorie by remember(workoutRecord) {
        derivedStateOf { workoutRecord.sumOf { it.calorie } }
    }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fillMaxWidth with aspectRatio(1f) makes the height equal the cell width, so CircleShape
        // draws a true circle. The fill marks any day with a record, and the border is only
        // visible on today.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(
                    color = if (workoutRecord.isNotEmpty()) CalendarTab1Type.Workout.bgColor else Color(
                        0xFFE8E8E8
                    ),
                    shape = CircleShape
                )
                .border(
                    width = 2.dp,
                    color = if (isToday) Color(0xFFA5B6B4) else Color.Transparent,
                    shape = CircleShape // 확실한 원형 경계선
                ),
            contentAlignment = Alignment.Center
        ) {
            // White text is used only on the filled workout background; idle days use the black
            // resource colour.
            Text(
                text = timestamp.getDay().toString(),
                color = if (workoutRecord.isNotEmpty()) Color.White else colorResource(R.color.gl_black),
                fontSize = 13.sp,
                fontWeight = FontWeight.W600,
            )
        }
        Spacer(modifier = Modifier.height(3.dp))
        // requiredWidth overrides a narrower parent constraint, so the centred label can spill
        // past a small cell instead of wrapping. Days without records show "-".
        Text(
            text = if (workoutRecord.isNotEmpty()) "$totalDuration${stringResource(R.string.minute)}" else "-",
            modifier = Modifier.requiredWidth(100.dp),
            color = colorResource(R.color.gl_black_50),
            fontSize = 9.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
            lineHeight = 9.sp,
        )
        // Days without records get an empty string here; with the preview data this line reads
        // "1000kcal".
        Text(
            text = if (workoutRecord.isNotEmpty()) "${totalCalorie}kcal" else "",
            modifier = Modifier.requiredWidth(100.dp),
            color = workoutFontColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
            lineHeight = 9.sp,
        )
    }
}

/**
 * The single record is dated now, so the preview shows a filled, bordered badge with 60 minutes
 * and 1000 kcal.
 */
@Preview
@Composable
fun CalendarWorkoutItemPreview() {
    CalendarWorkoutItem(
        System.currentTimeMillis(),
        listOf(
            WorkoutRecord(
                date = System.currentTimeMillis(),
                calorie = 1000,
                duration = 60.0,
            )
        )
    )
}
