/*
 * Renders the confirmation content shown before a fast begins: a title, a timeline row and a pair
 * of cancel and confirm buttons. The caller passes the start and end timestamps and the hour count
 * as separate values. The composable formats the two timestamps with `toMonthDay2` and `toHm` and
 * prints the hours as a label between two flexible lines. It holds no state of its own and reports
 * taps only through `onClose` and `onConfirm`, so the caller decides what each choice does.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.base.extensions.toHm
import emmo.golite.base.extensions.toMonthDay2

/**
 * Stateless. Nothing here checks that `endTime` lies `hours` after `startTime`, so all three
 * values must already agree. `onClose` goes to the cancel button and `onConfirm` to the confirm
 * button.
 */
@Composable
fun StartFastingDialog(
    startTime: Long,
    hours: Int,
    endTime: Long,
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    // Because `background` comes before `padding` and `navigationBarsPadding`, the colour also
    // fills the 20dp margin and the navigation-bar inset. The inset is added inside the 20dp
    // padding, so the content keeps its margin above the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = GLColor.bg)
            .padding(20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // `onBack` is an empty lambda, so this title bar never closes anything. Leaving is
        // possible only through the cancel or confirm button below.
        GLTitleBar(
            style = BackIconStyle.None,
            title = stringResource(R.string.start_fasting_prompt),
            onBack = {}
        )
        Spacer(modifier = Modifier.height(50.dp))
        // Laid out left to right as start block, line, hours label, line, end block. Both lines
        // use `weight(1f)`, so they share the leftover width equally and keep the hours label
        // centred between the two blocks.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ConstraintLayout {
                // The dot is linked to both edges of the date label, which centres it
                // horizontally. Its bottom sits 5dp above the label's bottom. The clock text
                // starts at the label's end and shares its bottom edge, so the date and the time
                // read as one line.
                val (dot, label, time) = createRefs()
                Text(
                    text = startTime.toMonthDay2(),
                    color = Color(0xFFACB6BF),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 13.sp,
                    modifier = Modifier.constrainAs(label) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    })
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .constrainAs(dot) {
                            start.linkTo(label.start)
                            end.linkTo(label.end)
                            bottom.linkTo(label.bottom, margin = (5).dp)
                        }
                        .background(Color(0xFF97C97C), shape = CircleShape)
                )
                Text(
                    text = startTime.toHm(),
                    fontSize = 18.sp,
                    fontFamily = fontRoundedHeavy,
                    lineHeight = 18.sp,
                    modifier = Modifier.constrainAs(time) {
                        start.linkTo(label.end)
                        bottom.linkTo(label.bottom)
                    }
                )
            }
            // Horizontal padding on an empty Spacer counts on both sides, so this one is 4 + 4 =
            // 8dp wide. The 8dp spacers beside the hours label are 16dp each.
            Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(2.dp)
                    .background(Color(0xFFACB6BF))
            )
            Spacer(modifier = Modifier.padding(horizontal = 8.dp))
            // With `hours` = 16, the label shows "16h".
            Text(
                "${hours}h",
                color = Color(0xFFACB6BF),
                fontWeight = FontWeight.W600,
            )
            Spacer(modifier = Modifier.padding(horizontal = 8.dp))
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(2.dp)
                    .background(Color(0xFFACB6BF))
            )
            Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            // Repeats the start block using `endTime`. The different dot colour is the only visual
            // difference between the two ends.
            ConstraintLayout {
                val (dot, label, time) = createRefs()

                Text(
                    text = endTime.toMonthDay2(),
                    color = Color(0xFFACB6BF),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 13.sp,
                    modifier = Modifier.constrainAs(label) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    })
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .constrainAs(dot) {
                            start.linkTo(label.start)
                            end.linkTo(label.end)
                            bottom.linkTo(label.bottom, margin = (5).dp)
                        }
                        .background(Color(0xFFFCA943), shape = CircleShape)
                )
                Text(
                    text = endTime.toHm(),
                    fontSize = 18.sp,
                    fontFamily = fontRoundedHeavy,
                    lineHeight = 18.sp,
                    modifier = Modifier.constrainAs(time) {
                        start.linkTo(label.end)
                        bottom.linkTo(label.bottom)
                    }
                )
            }
        }
        Spacer(modifier = Modifier.height(40.dp))

        // The row is fixed at 50dp tall. The two `weight(1f)` buttons split the width that remains
        // after the 15dp gap equally.
        Row(
            modifier = Modifier.height(50.dp), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            GLScaleClickable(Modifier.weight(1f), onClose) {
                Text(text = stringResource(R.string.cancel))
            }
            Spacer(modifier = Modifier.width(15.dp))
            GLScaleClickable(Modifier.weight(1f), onConfirm) {
                Text(text = stringResource(R.string.confirm))
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Both timestamps come from the current time, so the start and end blocks show the same date and
 * time. `hours` is fixed at 1.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0D0D0D)
@Composable
fun StartFastingDialogPreview() {
    val startTime = System.currentTimeMillis()
    val hours = 1
    val endTime = System.currentTimeMillis()
    StartFastingDialog(startTime, hours, endTime, {}) {

    }
}
