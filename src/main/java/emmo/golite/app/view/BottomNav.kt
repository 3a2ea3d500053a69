/*
 * Draws a five-tab bottom navigation bar in Compose. BottomNav builds the tab descriptions and the
 * bar's animated background. It then hands each tab to NavItem with a selected flag and a callback
 * that reports the tab's index. Each NavItem keeps its own pressed state: while a finger is down,
 * the icon shrinks and the cell is highlighted. A completed tap calls GLUtil.vibratorAndSound and
 * then the callback, and the parent decides the new selectedTab.
 */
package emmo.golite.app.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.utils.GLUtil

@Composable
fun NavItem(
    navData: NavData,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Local to each item. It is set true on press and reset once tryAwaitRelease returns, whether
    // the touch was released or cancelled.
    var isPressed by remember { mutableStateOf(false) }

    // Animates the icon between 30dp at rest and 24dp while held down, so the icon visibly shrinks
    // under the finger.
    val iconSize by animateDpAsState(if (isPressed) 24.dp else 30.dp)

    // Clip comes before background so the highlight fills only the rounded cell. Padding follows
    // pointerInput, so the whole 70x54dp cell, padding included, accepts touches.
    Column(
        modifier = Modifier
            .height(54.dp)
            .width(70.dp)
            .clip(RoundedCornerShape(32.dp))
            .background(if (selected || isPressed) Color(0x0D393A3C) else Color.Transparent)
            .pointerInput(Unit) {
                // onPress runs on every touch, but onTap fires only for a completed tap. Pressing
                // and dragging away therefore shrinks the icon without changing the tab.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = {
                        GLUtil.vibratorAndSound(F.app)
                        onClick()
                    }
                )
            }
            .padding(4.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(if (selected) navData.onIcon else navData.offIcon),
            contentDescription = null,
            modifier = Modifier.size(iconSize)
        )
        // A line height equal to the font size, plus no font padding, keeps the label compact. The
        // inner height is 54 - 8 = 46dp, so a 30dp icon leaves 16dp for the 9sp text.
        Text(
            text = navData.title,
            fontSize = 9.sp,
            fontWeight = FontWeight.W600,
            style = TextStyle(
                color = if (selected) navData.onColor else navData.offColor,
                lineHeight = 9.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}

/**
 * selectedTab is expected to be in 0..4. Any other value leaves every tab unselected. The fourth
 * tab (index 3) turns the bar opaque dark grey; other values give a slightly translucent white.
 */
@Composable
fun BottomNav(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val navBgColor by animateColorAsState(
        if (selectedTab == 3) Color(0xFF393A3C)
        else Color(0xE6FFFFFF),
        label = "navBgColor"
    )
    // The list is rebuilt on each recomposition, and its order fixes the index passed to
    // onTabSelected. The first tab alone uses a different selected color.
    val tabs = listOf(
        NavData(
            stringResource(R.string.record),
            R.mipmap.ic_main_tab_on_1,
            R.mipmap.ic_main_tab_off_1,
            Color(0xFFFF5500),
            Color(0xFFA0ACB6)
        ),
        NavData(
            stringResource(R.string.fasting),
            R.mipmap.ic_main_tab_on_2,
            R.mipmap.ic_main_tab_off_2,
            Color(0xFFFF8C00),
            Color(0xFFA0ACB6)
        ),
        NavData(
            "PK",
            R.mipmap.ic_main_tab_on_3,
            R.mipmap.ic_main_tab_off_3,
            Color(0xFFFF8C00),
            Color(0xFFA0ACB6)
        ),
        NavData(
            stringResource(R.string.coach),
            R.mipmap.ic_main_tab_on_4,
            R.mipmap.ic_main_tab_off_4,
            Color(0xFFFF8C00),
            Color(0xFFA0ACB6)
        ),
        NavData(
            stringResource(R.string.more),
            R.mipmap.ic_main_tab_on_5,
            R.mipmap.ic_main_tab_off_5,
            Color(0xFFFF8C00),
            Color(0xFFA0ACB6)
        )
    )

    // The shadow is drawn unclipped before the clip, so it stays visible outside the 38dp rounded
    // shape while the background is clipped to it.
    Row(
        modifier = modifier
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(38.dp),
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.12f),
                spotColor = Color.Black.copy(alpha = 0.15f)
            )
            .clip(RoundedCornerShape(38.dp))
            .background(navBgColor)
            .padding(4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The same index both decides selection and is passed back on tap, so onTabSelected
        // receives the tapped tab's position.
        tabs.forEachIndexed { index, navData ->
            NavItem(
                navData = navData,
                selected = index == selectedTab,
                onClick = { onTabSelected(index) }
            )
        }
    }
}
