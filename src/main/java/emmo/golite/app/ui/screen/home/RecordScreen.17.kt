package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedBold
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.RoundedProgressBar
import kotlin.math.abs

// Calorie summary card: remaining calories, intake and expenditure, and progress against the daily budget.
@Composable
private fun CalorieBlock(
    controller: NavHostController, lastWorkoutId: () -> Long, remaining: () -> Int,
    intake: () -> Int, expenditure: () -> Int, progress: () -> Float, budget: () -> Int
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color(0xFFFBFBFB), RoundedCornerShape(30.dp))
            .border(2.dp, Color(0xB3FFFFFF), RoundedCornerShape(30.dp))
            .padding(horizontal = 15.dp, vertical = 10.dp), Arrangement.Top, Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every branch in this card keys on remaining() >= 0, so zero counts as still
                // within budget. Only a negative value switches the icon, label, colors, image and
                // progress text to the over-budget set.
                GLResImage(
                    R.mipmap.ic_calorie_state,
                    colorFilter = if (remaining() >= 0) Color(0xFFF8A735) else Color(0xFFF55503)
                )
                // The label wording flips between "can still eat" and "ate extra" on the same
                // remaining() check as the icon color.
                Text(
                    stringResource(if (remaining() >= 0) R.string.can_still_eat else R.string.ate_extra),
                    Modifier, Color(if (remaining() >= 0) 0xFF9E8D79 else 0xFFF55503),
                    14.sp, fontWeight = FontWeight.W500
                )
            }
            // lastWorkoutId() runs inside the click handler, so the route uses the id current at
            // tap time rather than at composition.
            Box(
                Modifier
                    .width(37.dp)
                    .height(32.dp)
                    .glScaleClick { controller.navigate(Screen.WorkoutEdit.createRoute(lastWorkoutId())) }
                    .background(Color(0xFFF8A735), RoundedCornerShape(50.dp))
            ) {
                Image(
                    painterResource(R.mipmap.ic_plan_white), null, Modifier
                        .size(24.dp)
                        .align(Alignment.Center),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The sign is dropped here and shown by the label and color instead. For
                    // example, remaining = -120 renders "120 kcal" under the ate_extra label, in
                    // the over-budget color.
                    Text(
                        abs(remaining()).toString(), Modifier,
                        Color(if (remaining() >= 0) 0xFF97C97C else 0xFFF8A735), 38.sp,
                        fontFamily = fontRoundedBold, lineHeight = 38.sp
                    )
                    // With the row bottom-aligned, the 5dp bottom padding raises the smaller unit
                    // text toward the large number's baseline.
                    Text(
                        "kcal", Modifier.padding(bottom = 5.dp), Color(if (remaining() >= 0) 0xFF97C97C else 0xFFF8A735),
                        20.sp, fontFamily = fontRoundedBold
                    )
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    CalorieSpend(intake(), stringResource(R.string.intake))
                    Spacer(Modifier.width(22.dp))
                    CalorieSpend(expenditure(), stringResource(R.string.expenditure))
                }
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                // The y offset only shifts drawing, not measured size, so the image is nudged 8dp
                // toward the progress bar without pushing the bar down.
                GLResImage(
                    if (remaining() >= 0) R.mipmap.ic_calorie_few else R.mipmap.ic_calorie_many,
                    Modifier
                        .width(139.dp)
                        .height(46.dp)
                        .offset(y = 8.dp)
                )
                // When within budget the bar gets an empty label. Once remaining is negative it
                // gets the exceeded text, with bar and text both in the over-budget color.
                RoundedProgressBar(
                    progress(),
                    if (remaining() >= 0) "" else stringResource(R.string.exceeded),
                    modifier = Modifier.width(150.dp),
                    height = 10.dp,
                    color = if (remaining() >= 0) Color(0xFF84D298) else Color(0xFFF8A735),
                    trackColor = Color(0xFFF0F0F0),
                    textColor = if (remaining() >= 0) Color(0xFF84D298) else Color(0xFFF8A735),
                    fontSize = 26.dp
                )
                Row(
                    Modifier.align(Alignment.End),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        stringResource(R.string.budget_calories),
                        color = Color(0xFFA0ADB6), fontSize = 13.sp,
                        fontWeight = FontWeight.W600, lineHeight = 13.sp
                    )
                    Spacer(Modifier.width(5.dp))
                    // Auto-size steps the text down from 13sp to as small as 8sp, so a long budget
                    // figure stays on one line. The label beside it keeps a fixed 13sp.
                    BasicText(
                        "${budget()} kcal",
                        style = TextStyle(color = Color(0xFFA0ADB6), fontSize = 13.sp, fontFamily = fontRoundedBold),
                        maxLines = 1,
                        autoSize = TextAutoSize.StepBased(8.sp, 13.sp)
                    )
                }
            }
        }
    }
}
