/*
 * Draws a stateless panel with rounded top corners. It stacks a title bar, a description, a 120dp
 * illustration and a row of two equal-width buttons. The panel holds no state and shows or hides
 * nothing itself. Its only outputs are the onClose and onConfirm callbacks, so the caller controls
 * when the panel is shown and what each button does.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar

/**
 * Each callback is wired to exactly one button, and neither is called anywhere else.
 */
@Composable
internal fun RecheckDialog(
    onClose: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Modifier order matters here. The background comes before the padding, so the fill also
    // covers the 20dp padding. The navigation bar inset is added inside that padding, which keeps
    // the buttons above the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = GLColor.bg_0d7,
                shape = RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp
                )
            )
            .padding(20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The back handler is an empty lambda, so any back action raised by the title bar does
        // nothing here.
        GLTitleBar(
            style = BackIconStyle.None,
            title = stringResource(R.string.recheck_card_title),
            onBack = {}
        )
        Spacer(Modifier.height(30.dp))
        Text(
            text = stringResource(R.string.recheck_card_desc),
            color = Color(0xFFA6ABB4),
            fontSize = 15.sp,
            fontWeight = FontWeight.W600
        )

        Spacer(modifier = Modifier.height(40.dp))

        Image(
            painter = painterResource(id = R.mipmap.ic_recheck),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )

        Spacer(modifier = Modifier.height(50.dp))

        // The row is 50dp tall and the buttons are 36dp, so top alignment leaves 14dp of empty
        // space below them.
        Row(
            modifier = Modifier.height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons have weight 1, so they split the width left after the spacer equally.
            // For example, 300dp minus a 30dp spacer gives each button 135dp.
            GLScaleClickable(modifier = Modifier.weight(1f), onClick = { onClose() }) {
                Text(
                    text = stringResource(R.string.recheck_card_close),
                    fontSize = 15.sp,
                    color = Color(0xFFB9C1CE),
                    fontWeight = FontWeight.W600,
                    modifier = Modifier
                        .background(
                            color = Color(0xFF141B24),
                            shape = RoundedCornerShape(18.dp)
                        )
                        .height(36.dp)
                        .fillMaxWidth()
                        .padding(start = 50.dp, end = 50.dp),
                    textAlign = TextAlign.Center,
                )
            }
            // A Spacer has no size of its own, so 15dp of horizontal padding on each side produces
            // a 30dp gap.
            Spacer(Modifier.padding(horizontal = 15.dp))
            // This button matches the close button in layout and differs only in its colours,
            // label and callback.
            GLScaleClickable(modifier = Modifier.weight(1f), onClick = { onConfirm() }) {
                Text(
                    text = stringResource(R.string.recheck_card_btn_txt),
                    fontSize = 15.sp,
                    color = Color(0xFF18191F),
                    fontWeight = FontWeight.W600,
                    modifier = Modifier
                        .background(
                            color = Color(0xFF6FF2B3),
                            shape = RoundedCornerShape(18.dp)
                        )
                        .height(36.dp)
                        .fillMaxWidth()
                        .padding(start = 50.dp, end = 50.dp),
                    textAlign = TextAlign.Center,
                )
            }
        }
        // This gap sits between the buttons and the navigation bar inset added by the outer
        // modifier.
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * The preview passes no-op callbacks, so tapping either button in the preview has no effect.
 */
@Composable
@Preview
fun RecheckDialogPreview() {
    MaterialTheme {
        RecheckDialog({}, {})
    }
}
