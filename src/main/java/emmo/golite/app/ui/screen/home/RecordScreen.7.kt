package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLOrange3
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLResImage

// Tappable empty-state card with an icon and two lines of orange text;
// opens the milestone screen when pressed.
@Composable
private fun MilestoneEmptyCard(controller: NavController) {
    // Modifier order matters here: clip comes before background, so the white fill gets the 30dp
    // rounded corners. Swapping them would paint square corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .glScaleClick(onClick = {
                controller.navigate(Screen.Milestone.route)
            })
            .clip(RoundedCornerShape(30.dp))
            .background(color = Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // align(Center) overrides the box's TopStart alignment, so the icon and both texts stay
        // centred in the 160dp card.
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GLResImage(
                res = R.mipmap.ic_fire_progress_2,
                modifier = Modifier.size(70.dp)
            )

            Spacer(modifier = Modifier.height(6.dp))

            // lineHeight equals fontSize in both texts, keeping them tight. A title or description
            // that wraps gets no extra spacing between its lines.
            Text(
                text = stringResource(id = R.string.milestone_empty_title),
                color = colorGLOrange3,
                fontSize = 16.sp,
                fontFamily = fontRoundedHeavy,
                lineHeight = 16.sp,
                modifier = Modifier
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = stringResource(id = R.string.milestone_empty_description),
                color = colorGLOrange3,
                fontSize = 13.sp,
                fontWeight = FontWeight.W600,
                lineHeight = 13.sp,
                modifier = Modifier
            )
        }
    }
}
