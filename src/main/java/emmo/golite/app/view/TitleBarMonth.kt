/*
 * Draws a month header with the same layout as TitleBarDate: a left arrow, a year-month label and
 * a right arrow. It keeps no state, so the caller must update the timestamp from onPreClick and
 * onNextClick. Here the circle behind each arrow comes from backgroundColor, and the label uses
 * fontRoundedHeavy instead of a font weight.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import emmo.golite.app.R
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.base.extensions.toYearMonth2

/**
 * The default backgroundColor is the same value that TitleBarDate hard-codes, so callers who leave
 * it out get a matching look.
 */
@Composable
fun TitleBarMonth(
    timestamp: Long,
    backgroundColor: Color = Color(0x0D5E5E5E),
    onDateClick: () -> Unit,
    onPreClick: () -> Unit,
    onNextClick: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        GLResImage(
            R.mipmap.ic_small_bar_arrow_left,
            modifier = Modifier.size(25.dp).background(backgroundColor, CircleShape)
                .glClick(false) { onPreClick() },
            color = Color(0xFF868686),
        )
        Spacer(Modifier.size(10.dp))
        // The label comes from the toYearMonth2 extension on Long, so that function sets the shown
        // format.
        Text(
            text = timestamp.toYearMonth2(),
            modifier = Modifier.glScaleClick {
                onDateClick()
            },
            color = colorResource(R.color.gl_black),
            fontFamily = fontRoundedHeavy,
        )
        Spacer(Modifier.size(10.dp))
        GLResImage(
            R.mipmap.ic_small_bar_arrow_right,
            modifier = Modifier.size(25.dp).size(25.dp).background(backgroundColor, CircleShape)
                .glClick(false) { onNextClick() },
            color = Color(0xFF868686),
        )
    }
}
