/*
 * Draws one card of the product row. A real product becomes a VipProductCard that reports its own
 * index through onSelect; a null entry becomes a blank bordered box.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.ui.theme.colorGLOrange

/** VipProductCards 每个 item 的 composable：商品为空时显示空白卡片，否则显示商品卡片。 */
internal class VipProductCardsItem(
    private val items: List<TProduct?>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val product = items[i]
        if (product == null) {
            // The blank card still shows selection. For example, with selectedIndex 0 the card at
            // i 0 gets an 8% orange fill and an orange border, while the others stay white with a
            // light grey border.
            val selected = i == selectedIndex
            val bg = if (selected) colorGLOrange.copy(alpha = 0.08f) else Color.White
            val border = if (selected) colorGLOrange else Color(0xFFF5F5F5)
            // The box has a fixed 140 dp height and is at least 190 dp wide; it has no click
            // handler and no content.
            Box(
                modifier =
                    Modifier
                        .widthIn(min = 190.dp)
                        .height(140.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(bg)
                        .border(3.dp, border, RoundedCornerShape(24.dp))
                        .padding(14.dp),
                contentAlignment = Alignment.TopStart,
            ) {}
        } else {
            VipProductCard(
                product = product,
                selected = i == selectedIndex,
                onClick = { onSelect(i) },
            )
        }
    }
}
