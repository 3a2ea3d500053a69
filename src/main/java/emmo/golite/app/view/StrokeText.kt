/*
 * Draws outlined text by stacking two rows of per-character cells in one Box. The first row paints
 * each character's stroke outline; the second row draws the filled characters on top. The text is
 * split into user-perceived characters once per text value, and both rows use the same pieces and
 * font settings, so each outline cell can line up with its fill cell. In Stroke, a transparent
 * Text sets the cell size, and drawBehind centers a natively stroked glyph within that size.
 */
package emmo.golite.app.view

import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import emmo.golite.app.ui.theme.fontRoundedMediumTypeface
import java.text.BreakIterator

/**
 * 文字にストロークを付ける
 *
 * @param text 表示する文字列
 * @param fontSize フォントサイズ
 * @param fontWeight フォントの太さ
 * @param strokeWidth フォントの縁取りの太さ
 * @param color フォント色
 * @param strokeColor フォントの縁取り色
 * @param typeface 任意のフォントスタイル
 */
@Composable
fun StrokeText(
    text: String,
    fontSize: TextUnit = 24.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    strokeWidth: Float = 18f,
    color: Color = Color.Black,
    strokeColor: Color = Color.White,
    typeface: Typeface? = null,

    modifier: Modifier = Modifier,
) {
    // 文字ごとに分割する
    val chars = remember(text) {
        val chars = mutableListOf<String>()

        // A character instance breaks at user-perceived characters, so a surrogate pair or
        // combining sequence stays in one substring instead of being split across cells. For empty
        // text, first() gives 0 and next() gives DONE, so the list stays empty and nothing is
        // drawn.
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text)
        var prev = iterator.first()
        var next = iterator.next()
        while (next != BreakIterator.DONE) {
            chars.add(text.substring(prev, next))
            prev = next
            next = iterator.next()
        }
        return@remember chars
    }

    // Box stacks its children in order, so the outline row is painted first and the fill row
    // covers its inner half; swapping the rows would hide the fill under the stroke.
    Box(modifier = modifier) {
        Row {
            chars.forEach { char ->
                Stroke(
                    text = char,
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    strokeWidth = strokeWidth,
                    color = strokeColor,
                    typeface = typeface,
                )
            }
        }
        Row {
            chars.forEach { char ->
                Text(
                    text = char,
                    color = color,
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    fontFamily = typeface?.let { FontFamily(it) },
                )
            }
        }
    }
}

/**
 * 文字の縁取り
 *
 * @param text 表示する文字列
 * @param fontSize フォントサイズ
 * @param fontWeight フォントの太さ
 * @param strokeWidth フォントの縁取りの太さ
 * @param color フォントの縁取り色
 * @param typeface 任意のフォントスタイル
 */
@Composable
private fun Stroke(
    text: String,
    fontSize: TextUnit = 24.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    strokeWidth: Float = 18f,
    color: Color = Color.White,
    typeface: Typeface? = null
) {
    val context = LocalContext.current

    Box(
        modifier = Modifier.drawBehind {
            // Built inside drawBehind so that toPx uses the current density; STROKE style draws
            // only the glyph outline centered on its edges, so half of strokeWidth spreads outside
            // the letter, and round joins keep corners from spiking.
            val paint = Paint().asFrameworkPaint().apply {
                isAntiAlias = true
                textSize = fontSize.toPx()
                strokeJoin = android.graphics.Paint.Join.ROUND
                style = android.graphics.Paint.Style.STROKE
                this.color = color.toArgb()
                this.strokeWidth = strokeWidth
                this.typeface = typeface
            }

            val width = paint.measureText(text)
            val bounds = paint.fontMetrics
            val height = bounds.descent - bounds.ascent
            // Centers the glyph in the cell measured by the transparent Text: with a cell 20px
            // wide and a measured width of 14px, left is 3.
            val left = (size.width - width) / 2f
            // Ascent is negative, so subtracting it moves down to the baseline: a cell height of
            // 40, ascent -28 and descent 8 give height 36 and top 2 + 28 = 30.
            val top = (size.height - height) / 2f - bounds.ascent

            drawIntoCanvas { canvas ->
                canvas.nativeCanvas.drawText(text, left, top, paint)
            }
        }
    ) {
        // The invisible Text only reserves the same space that the matching filled Text takes in
        // the other row.
        Text(
            text = text,
            color = Color.Transparent,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = typeface?.let { FontFamily(it) }
        )
    }
}

@Preview()
@Composable
fun StrokeTextPreview() {
    // The gray background lets the default white outline show in the preview.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Gray)
    ) {
        StrokeText(
            text = "Hello World",
            typeface = fontRoundedMediumTypeface,
        )
    }
}
