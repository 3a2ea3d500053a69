package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.StrokeText
import emmo.golite.app.viewmodel.StickerItem

@Composable
private fun CommonTitle(s: String) {
    StrokeText(
        text = s,
        fontSize = 16.sp,
        color = GGreenDark,
        modifier = Modifier,
    )
}

/**
 * Icon above caption, both centred. The caller's modifier applies to the whole column, while the
 * icon always stays 50dp.
 */
@Composable
private fun StickerItemView(item: StickerItem, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GLResImage(item.res, modifier = Modifier.size(50.dp))
        StrokeText(
            text = item.title,
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
            color = Color(0xFFA0ACB6),
        )
    }
}

@Composable
private fun EatBlock() {
    // The 15dp side padding insets both the heading and the rows.
    Column(
        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CommonTitle(s = stringResource(R.string.diet))
        // Each row holds at most two items, so a third wraps onto a new row, with 18dp between
        // columns and 13.8dp between rows.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalArrangement = Arrangement.spacedBy(13.8.dp),
            maxItemsInEachRow = 2,
        ) {
        }
    }
}
