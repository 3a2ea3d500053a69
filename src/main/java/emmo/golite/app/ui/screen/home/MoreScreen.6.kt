/*
 * Draws a menu as a grid: the items are cut into rows of three, each row is drawn by MenuRow, and
 * thin dividers go between rows. Each cell passes a selected flag to MenuGridItem, and a click
 * sends the item back through onItemClick. The preview shows MoreScreen inside the theme,
 * background and a Scaffold whose bottom bar has More selected.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.User
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.VipBadge
import emmo.golite.base.extensions.toYmdCN

// 条目之间的间隔
private val GroupSpacing = 8.dp

@Composable
private fun MenuGroup(
    items: List<MoreMenuItem>,
    selectedRoute: String?,
    onItemClick: (MoreMenuItem) -> Unit
) {
    // chunked(3) turns 7 items into rows of 3, 3 and 1. Keying remember on items redoes the
    // chunking only when the list changes, not on every recomposition.
    val groups = remember(items) { items.chunked(3) }
    Column(verticalArrangement = Arrangement.spacedBy(GroupSpacing)) {
        groups.forEachIndexed { index, rowItems ->
            MenuRow(
                items = rowItems,
                selectedRoute = selectedRoute,
                onItemClick = onItemClick
            )
            // A divider goes only between rows, so 3 rows get 2 dividers. An empty list gives no
            // rows and draws nothing.
            if (index < groups.lastIndex) {
                HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE5E7EB))
            }
        }
    }
}

@Composable
private fun MenuRow(
    items: List<MoreMenuItem>,
    selectedRoute: String?,
    onItemClick: (MoreMenuItem) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Each cell takes weight 1f of the width that is left after the 8dp spacers. A short last
        // row does not line up with the columns above it: a lone item takes the whole width and
        // sits centered.
        items.forEachIndexed { index, item ->
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                MenuGridItem(
                    item = item,
                    selected = item.route == selectedRoute,
                    onClick = { onItemClick(item) }
                )
            }
            if (index < items.lastIndex) {
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

@Composable
@Preview(showSystemUi = true, showBackground = true)
private fun MoreScreenPreview() {
    GoliteGlassTheme {
        GoliteGlassBackground {
            // innerPadding from the Scaffold is passed to MoreScreen so its content is laid out
            // clear of the bottom navigation bar.
            Scaffold(
                bottomBar = { BottomNavBar(selectedRoute = Screen.More.route, onItemSelected = {}) }
            ) { innerPadding ->
                MoreScreen(
                    modifier = Modifier.padding(innerPadding),
                    onNavigate = {},
                    onBack = {}
                )
            }
        }
    }
}
