package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.BodyType

@Composable
private fun CommonTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 15.dp, bottom = 12.dp),
        style = TextStyle(
            color = colorResource(id = R.color.gl_black_60),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
        ),
    )
}

@Composable
private fun BodyBlock() {
    Column(
        modifier = Modifier.padding(start = 15.dp, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title's own 15dp start padding adds to the column's 15dp, so the title sits 30dp in
        // while the photos start at 15dp.
        CommonTitle(text = stringResource(id = R.string.body_photo))
        // Both items weigh 1f, so they split the width left after the fixed spacer equally. On a
        // 360dp-wide parent, that leaves 360 - 30 - 13.8 = 316.2dp, or 158.1dp each.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            BodyGridItem(
                type = BodyType.FRONT,
                modifier = Modifier.weight(1f),
            )
            Spacer(modifier = Modifier.width(13.8f.dp))
            BodyGridItem(
                type = BodyType.SIDE,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
