/*
 * Shows a bottom sheet where the user picks an emoji string to use as an icon, drawn from a fixed
 * set of categories. RemindIconBottomSheet lays out a title bar and a scrolling column, and passes
 * each entry of categoryList to ItemList. ItemList drops strings the device font cannot draw and
 * shows the rest in a six-column grid. A tap sends the chosen string up through both onIconChoose
 * lambdas unchanged. onClose is called only from the title bar's close action.
 */
package emmo.golite.app.view.dialog

import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLTitleBar

/**
 * Choosing an icon does not close the sheet, so the caller decides whether to call its own
 * dismissal. The sheet takes 70% of the available height.
 */
@Composable
fun RemindIconBottomSheet(
    onIconChoose: (emoji: String) -> Unit,
    onClose: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.7f)
            .background(GLColor.bg_0d7)
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        GLTitleBar(
            style = BackIconStyle.Close,
            title = stringResource(id = R.string.choose_suitable_icon),
            onBack = { onClose() }
        )
        // weight(1f) gives this scrolling column all the height left after the spacer and the
        // title bar. The bottom padding adds 80 dp of scrollable space after the last category.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(top = 10.dp, bottom = 80.dp),
            verticalArrangement = Arrangement.spacedBy(25.dp)
        ) {
            // Categories appear in list order. Inside the onIconChoose lambda, `it` is the tapped
            // emoji and shadows the outer `it`, which is the category.
            categoryList.forEach {
                ItemList(
                    title = stringResource(id = it.titleRes),
                    list = it.emojis,
                    onIconChoose = { onIconChoose(it) }
                )
            }
        }
    }
}

@Composable
private fun ItemList(title: String, list: List<String>, onIconChoose: (emoji: String) -> Unit) {
    // A new Paint is built on every recomposition, and the filter runs again each time. hasGlyph
    // is true only when the paint's typeface has a glyph for the whole string. If every string is
    // filtered out, the grid has no items and only the title shows.
    val paint = Paint()
    // Only show emojis the device font can render
    val renderableList = list.filter { paint.hasGlyph(it) }
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 20.dp),
            text = title,
            color = colorResource(id = R.color.gl_black_50),
            fontSize = 13.sp,
            fontWeight = FontWeight.W600,
        )
        Spacer(modifier = Modifier.height(5.dp))
        // A lazy grid inside a verticalScroll parent needs a bounded maximum height, or Compose
        // throws, and heightIn supplies that bound. For example, 17 strings in 6 columns make 3
        // rows of 50 dp, which is 150 dp, well under the 1300 dp cap.
        LazyVerticalGrid(columns = GridCells.Fixed(6), modifier = Modifier.heightIn(max = 1300.dp)) {
            // `it` here is an index into the filtered list, so the shown text and the value sent
            // on click always refer to the same string.
            items(renderableList.size) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .glScaleClick {
                            onIconChoose(renderableList[it])
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = renderableList[it],
                        fontSize = 24.sp
                    )
                }
            }
        }
    }
}

val categoryList = listOf(
    EmojiCategory(
        R.string.recommended, listOf(
            "\u270D\uFE0F",
            "\uD83D\uDCDD",
            "\uD83D\uDD8A\uFE0F",
            "\u270F\uFE0F",
            "\uD83D\uDCCA",
            "\u2705",
            "\u2714\uFE0F",
            "\u23F0",
            "\u23F1\uFE0F",
            "\uD83D\uDD14",
            "\uD83D\uDCC5",
            "\uD83D\uDCCC",
            "\uD83D\uDCC8",
            "\uD83C\uDFAF",
        )
    ),
    EmojiCategory(
        R.string.category_diet_fasting_water_nutrition, listOf(
            "\uD83C\uDF7D\uFE0F",
            "\uD83C\uDF74",
            "\uD83E\uDD44",
            "\uD83C\uDF19",
            "\u2600\uFE0F",
            "\u274C",
            "\u2705",
            "\uD83D\uDCA7",
            "\uD83D\uDEB0",
            "\uD83D\uDCA6",
            "\uD83D\uDC8A",
        )
    ),
    EmojiCategory(
        R.string.category_exercise_sleep_bowel, listOf(
            "\uD83D\uDEB6",
            "\uD83C\uDFC3",
            "\uD83D\uDCAA",
            "\uD83D\uDEB4",
            "\uD83C\uDFCA",
            "\uD83E\uDDD8",
            "\uD83D\uDE34",
            "\uD83D\uDCA4",
            "\uD83D\uDEBB",
            "\uD83D\uDEBD",
            "\uD83D\uDCA9",
        )
    ),
    EmojiCategory(
        R.string.food, listOf(
            "\uD83E\uDD51",
            "\uD83E\uDD65",
            "\uD83C\uDF73",
            "\uD83C\uDF56",
            "\uD83C\uDF57",
            "\uD83E\uDD69",
            "\uD83E\uDD5A",
            "\uD83E\uDDC8",
            "\uD83E\uDD57",
            "\uD83C\uDF5A",
            "\uD83C\uDF5C",
            "\uD83C\uDF72",
            "\uD83C\uDF71",
            "\uD83C\uDF60",
            "\u2615\uFE0F",
            "\uD83C\uDF53",
            "\uD83C\uDF68"
        )
    )
)

/**
 * Preview with no-op callbacks, so taps and close do nothing.
 */
@Preview
@Composable
fun RemindIconBottomSheetPreview() {
    RemindIconBottomSheet(
        onIconChoose = { }, onClose = { }
    )
}
