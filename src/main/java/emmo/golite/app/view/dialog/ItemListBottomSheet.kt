/*
 * Draws an action-sheet style panel with two parts: a rounded light-grey card holding a centered
 * title row and one tappable row per string, then a separate white cancel button. The caller owns
 * all state. The composable reports taps only through onItemClick, which gets the tapped string,
 * or through onCancel. The preview renders it with three sample entries.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.expand.glClick
import emmo.golite.app.view.GLDivider

/**
 * Items are drawn in list order. An empty list leaves only the title row in the card. Duplicate
 * strings give separate rows that report the same value, so the callback argument cannot tell them
 * apart.
 */
@Composable
fun ItemListBottomSheet(
    title: String,
    items: List<String>,
    onItemClick: (String) -> Unit,
    onCancel: () -> Unit
) {
    // The 10dp padding plus navigationBarsPadding keep both the card and the cancel button clear
    // of the screen edges and the system navigation bar.
    Column(
        modifier = Modifier
            .padding(10.dp)
            .navigationBarsPadding()
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFEFEFEF), RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The box is aligned TopStart, but each Text inside uses align(Alignment.Center), so
            // the title and labels still sit centered in their fixed-height rows.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = title,
                    color = colorResource(R.color.gl_black_60),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600
                )
            }
            // A divider comes before every row, including the first, so one line also separates
            // the title from the first item.
            items.forEach { item ->
                GLDivider()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .glClick {
                            // The item string itself is passed back, not its position in the list.
                            onItemClick(item)
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = item,
                        color = colorResource(R.color.gl_orange),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W600
                    )
                }
            }
        }
        // The 10dp gap sets the cancel button apart from the item card.
        Spacer(Modifier.height(10.dp))
        // This sits outside the forEach, so exactly one cancel button appears, even when items is
        // empty.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .glClick {
                    onCancel()
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = stringResource(R.string.cancel),
                color = colorResource(R.color.gl_orange),
                fontSize = 16.sp,
                fontWeight = FontWeight.W600
            )
        }
    }
}


@Preview
@Composable
fun ItemListBottomSheetPreview() {
    // Fixed sample strings with no-op callbacks, so tapping does nothing in the preview.
    val list = listOf(
        "Item 1",
        "Item 2",
        "Item 3"
    )
    ItemListBottomSheet(
        title = "Title",
        items = list,
        onItemClick = {},
        onCancel = {}
    )
}
