package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage

/**
 * Tapping anywhere on the card navigates to the Amway route.
 */
@Composable
fun AmWayCard() {
    // In previews there is no app-provided controller, so a local one is created
    val navController: NavHostController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // Padding comes before the click and background modifiers, so the page margins take no taps
    // and stay unpainted.
    Row(
        Modifier
            .padding(horizontal = GLDimens.pageMargin)
            .height(GLDimens.settingItemHeight)
            .fillMaxWidth()
            .glScaleClick { navController.navigate(Screen.Amway.route) }
            .clip(RoundedCornerShape(28.dp))
            .background(Color(0xFFFFFEF4)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // Scale enlarges only the drawing, not the measured height, so the icon spills past the
        // row; the row's rounded clip trims the overflow.
        GLResImage(id = R.mipmap.ic_more_amway,
                   modifier = Modifier
                       .fillMaxHeight()
                       .padding(start = 6.dp)
                       .scale(1.15f))
        Spacer(Modifier.width(12.dp))
        Text(text = stringResource(R.string.amway_more_title),
             color = colorGLBlack,
             fontWeight = FontWeight.W600)
        // The weighted spacer takes all free width, pushing the arrow to the trailing edge.
        Spacer(Modifier.weight(1f))
        // Decorative arrow: with a null description, screen readers skip it.
        Image(painter = painterResource(id = R.mipmap.ic_more_arrow),
              contentDescription = null,
              modifier = Modifier.size(30.dp),
              colorFilter = ColorFilter.tint(Color(0xFFDADADA)))
        Spacer(Modifier.width(16.dp))
    }
}

@Preview
@Composable
fun MoreScreenPreview() {
    GLBackground(Modifier.fillMaxSize()) {
        MoreScreen()
    }
}
