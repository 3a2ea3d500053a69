/*
 * Draws a day header: a left arrow, the formatted date label and a right arrow in one vertically
 * centered row. It keeps no state. It shows only the timestamp it is given and passes each tap to
 * its callback, so the caller must change the timestamp from onPreClick or onNextClick for the
 * label to move.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import emmo.golite.app.R
import emmo.golite.app.expand.glClick
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.utils.GLDateUtils

@Composable
fun TitleBarDate(
    timestamp: Long,
    onDateClick: () -> Unit,
    onPreClick: () -> Unit,
    onNextClick: () -> Unit,
) {
    // The row is only as wide as its three children, so the parent decides where the whole bar
    // sits.
    Row(verticalAlignment = Alignment.CenterVertically) {
        GLResImage(
            R.mipmap.ic_small_bar_arrow_left,
            modifier = Modifier.size(25.dp).background(Color(0x0D5E5E5E), CircleShape)
                .glClick(false) { onPreClick() },
            color = Color(0xFF868686),
        )
        // Spacers of 10 dp on each side keep the label evenly spaced from both arrows.
        Spacer(Modifier.size(10.dp))
        // The label text comes from GLDateUtils.formatTimestamp, so that function sets the format.
        // Taps use glScaleClick here, while the arrows use glClick.
        Text(
            text = GLDateUtils.formatTimestamp(timestamp),
            modifier = Modifier.glScaleClick {
                onDateClick()
            },
            color = colorResource(R.color.gl_black),
            fontWeight = FontWeight.W600,
        )
        Spacer(Modifier.size(10.dp))
        GLResImage(
            R.mipmap.ic_small_bar_arrow_right,
            modifier = Modifier.size(25.dp).size(25.dp).background(Color(0x0D5E5E5E), CircleShape)
                .glClick(false) { onNextClick() },
            color = Color(0xFF868686),
        )
    }
}
