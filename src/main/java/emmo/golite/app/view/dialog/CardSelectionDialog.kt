/*
 * Shows a full-width sheet of tappable cards, each an icon above a one-line label, and reports the
 * tapped card's id. CardSelectionDialog picks a layout from the option count and hands each option
 * to SelectionGridItem, which draws the card and highlights it when its isSelected flag is set. No
 * selection state is kept here: a tap only calls onSelected, so the highlight moves only when the
 * caller passes in new items. The title bar's close action calls onDismiss, and the preview feeds
 * four sample diet styles.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.screen.coach.CoachColor
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLTitleBar

/**
 * Neither callback runs during composition. onDismiss fires from the title bar, and onSelected
 * fires with the tapped card's id, so nothing in this function closes the dialog after a pick.
 */
@Composable
fun CardSelectionDialog(
    title: String,
    options: List<CardOptionItem>,
    onDismiss: () -> Unit,
    onSelected: (id: String) -> Unit
) {
    // The outer column stacks the title bar, a spacer, the card area and a trailing spacer.
    // navigationBarsPadding keeps the bottom content clear of the system navigation bar.
    Column(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .background(CoachColor.bg)
            .padding(top = GLDimens.titleTopMargin, bottom = 20.dp)
            .navigationBarsPadding()
    ) {
        GLTitleBar(
            style = BackIconStyle.Close,
            title = title,
            onBack = onDismiss
        )

        Spacer(Modifier.height(20.dp))

        // Only the card area scrolls, so the title bar stays in place when the rows grow taller
        // than the screen. Because padding comes after verticalScroll, the horizontal padding sits
        // inside the scrolled content.
        Column(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 10.dp)
        ) {
            // 逻辑 A: 如果数量 <= 4，一行显示（使用 Row 配合 weight 确保每行最多 4 个且平分宽度）
            if (options.size <= 4) {
                // Each card gets weight 1f, so the width is split equally by the count. Three
                // options take a third each, and a single option spans the full width. An empty
                // list yields an empty row.
                Row(modifier = Modifier.Companion.fillMaxWidth()) {
                    options.forEach { item ->
                        SelectionGridItem(
                            item = item,
                            modifier = Modifier.Companion.weight(1f).padding(bottom = 24.dp),
                            onClick = { onSelected(item.id) }
                        )
                    }
                }
            }
            // 逻辑 B: 如果数量 > 4，自动分行（使用 FlowRow，每行最多3个，5个时前3后2）
            else {
                // Six options give two rows of three. Seven give rows of three, three and one, and
                // the last card keeps its one-third width.
                FlowRow(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    maxItemsInEachRow = 3
                ) {
                    // Example with five options: indices 0 to 2 get 0.333f, and three of those
                    // stay under the full width, so they share the first row. Indices 3 and 4 get
                    // 0.5f and split the second row in halves. indexOf returns the first equal
                    // element, so an item's position comes from its first match in the list.
                    options.forEach { item ->
                        // 这里的 fraction 逻辑结合了“5个时每行最多3个”的平分逻辑
                        val fraction = if (options.size == 5 && options.indexOf(item) >= 3) 0.5f else 0.333f

                        SelectionGridItem(
                            item = item,
                            modifier = Modifier.Companion
                                .fillMaxWidth(fraction)
                                .padding(bottom = 24.dp),
                            onClick = { onSelected(item.id) }
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}

@Composable
@Preview
fun CardSelectionDialogPreview() {
    // The second sample is marked selected, and with four items the preview stays in the
    // single-row branch.
    val options = listOf(
        CardOptionItem("fatLoss", stringResource(R.string.ai_pref_card_diet_style_fat_loss), R.mipmap.ic_diet_style_fat_loss),
        CardOptionItem("sport", stringResource(R.string.ai_pref_card_diet_style_sport), R.mipmap.ic_diet_style_sport, true),
        CardOptionItem("muscleGain", stringResource(R.string.ai_pref_card_diet_style_muscle_gain), R.mipmap.ic_diet_style_muscle),
        CardOptionItem("vegetarian", stringResource(R.string.ai_pref_card_diet_style_vegetarian), R.mipmap.ic_diet_style_vege),
    )
    CardSelectionDialog(
        title = stringResource(R.string.ai_pref_select_dietary_style),
        options = options,
        onDismiss = { },
        onSelected = { }
    )
}

/**
 * The caller's modifier comes first, so its width and bottom padding are applied before the click
 * handler is attached.
 */
@Composable
private fun SelectionGridItem(
    item: CardOptionItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier.glScaleClick { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(item.iconRes),
            contentDescription = null,
            modifier = Modifier.size(76.dp),
        )

        Spacer(Modifier.height(12.dp))

        // RoundedCornerShape(50) rounds the corners by 50 percent, turning the label background
        // into a capsule. The capsule is white only for the selected card and transparent
        // otherwise.
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .clip(RoundedCornerShape(50))
                .background(if (item.isSelected) Color.White else Color.Transparent)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // The text colour pairs with the capsule: black and bold on white when selected,
            // otherwise white at 0.6 alpha in medium weight. maxLines = 1 keeps long titles from
            // wrapping.
            Text(
                text = item.title,
                color = if (item.isSelected) Color.Black else Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp,
                fontWeight = if (item.isSelected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
