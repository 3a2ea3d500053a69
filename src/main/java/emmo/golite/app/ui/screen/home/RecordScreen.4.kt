package emmo.golite.app.ui.screen.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLCircleButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.viewmodel.RecordViewModel
import emmo.golite.base.extensions.isCurrentYear
import emmo.golite.base.extensions.isToday
import emmo.golite.base.extensions.isTomorrow
import emmo.golite.base.extensions.isYesterday
import emmo.golite.base.extensions.toYmdCN2

// Date header of the record screen: the selected day label, a button back to today,
// and shortcut buttons to the weight list and the chart.
@Composable
private fun TopBar() {
    // Preview rendering has no activity to own a ViewModel, so preview gets its own
    // RecordViewModel built directly.
    val inPreview = LocalInspectionMode.current
    val vm = if (inPreview) {
        RecordViewModel(inPreview = true)
    } else {
        // Scoped to the activity, not this composable, so every screen asking with the same owner
        // shares one RecordViewModel and its selected day. The cast fails if the host is not a
        // ComponentActivity.
        viewModel<RecordViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    }
    // Preview navigates on a throwaway controller, so LocalNavController is never read there.
    val nav = if (inPreview) rememberNavController() else LocalNavController.current
    // The whole bar recomposes each time the selected day changes.
    val collectedSelectedDay by vm.currentSelectDay.collectAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .background(GLColor.bg)
            .padding(start = 21.dp, end = 19.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the label all width left over by the buttons, so the buttons keep their
        // size and the label auto-sizes to fit.
        GLScaleClickable(modifier = Modifier.weight(1f), onClick = {
            nav.navigate(Screen.Calendar.createRoute(collectedSelectedDay))
        }) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BasicText(
                    text = when {
                        // Today is checked first. Any other day outside yesterday and tomorrow
                        // shows the full date with its year.
                        isToday(collectedSelectedDay) -> "Today"
                        isYesterday(collectedSelectedDay) -> stringResource(R.string.yesterday)
                        isTomorrow(collectedSelectedDay) -> stringResource(R.string.tomorrow)
                        else -> toYmdCN2(collectedSelectedDay, showYear = true)
                    },
                    style = TextStyle(
                        color = colorResource(R.color.gl_black),
                        fontSize = if (isCurrentYear(collectedSelectedDay)) 26.sp else 20.sp,
                        fontFamily = fontRoundedHeavy
                    ),
                    maxLines = 1,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 12.sp,
                        maxFontSize = if (isCurrentYear(collectedSelectedDay)) 26.sp else 20.sp
                    )
                )
                GLResImage(
                    res = R.mipmap.ic_down,
                    modifier = Modifier.offset(x = -5.dp)
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Shown only when the selected day is not today.
            if (!isToday(collectedSelectedDay)) Row(
                modifier = Modifier
                    .height(40.dp)
                    .align(Alignment.CenterVertically)
                    .glScaleClick(0.85f, 0.95f, onClick = {
                        vm.goToWeek(System.currentTimeMillis())
                        vm.setCurrentSelectDay(System.currentTimeMillis())
                    })
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        Color(0xFFFFFFFF)
                    )
                    .padding(start = 8.dp, end = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_main_back_today),
                    contentDescription = null,
                    modifier = Modifier.size(25.dp)
                )
                Text(
                    text = stringResource(
                        R.string.today
                    ),
                    color = Color(0xFFDDDDDD),
                    style = TextStyle(fontWeight = FontWeight.W600),
                )
            }
            Spacer(Modifier.width(17.dp))
            GLCircleButton(
                R.mipmap.ic_main_data,
                bg = Color(0xFFFBFBFB),
                onClick = { nav.navigate(Screen.AllWeight.route) })
            Spacer(Modifier.width(17.dp))
            GLCircleButton(
                R.mipmap.ic_main_chart,
                bg = Color(0xFFFBFBFB),
                onClick = { nav.navigate(Screen.Chart.route) })
        }
    }
}
