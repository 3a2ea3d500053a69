/*
 * Shows a card asking whether to stop waiting for a PK match, under an avatar badge. The two
 * buttons pass the choice back through the caller's onCancelWait and onContinueWait callbacks. The
 * composable keeps no state of its own. The outer Box layers the badge over a dashed yellow card.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.ui.screen.pk.DashedBorderBox
import emmo.golite.app.ui.screen.pk.PkActionStrokeButton
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.GLResImage

@Composable
fun PkCancelWaitingDialog(
    onCancelWait: () -> Unit,
    onContinueWait: () -> Unit,
) {
    Box(
        modifier = Modifier.padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // The top padding lowers the card so the badge, drawn later at the top of the same Box,
        // overlaps the card's upper edge.
        DashedBorderBox(
            modifier = Modifier.padding(top = 29.dp),
            backgroundColor = Color(0xFFFFEA94),
            borderColor = Color(0xFFFFD31E)
        ) {

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 137dp clears the part of the 148dp badge that lies inside the card (148 − 29 =
                // 119dp), leaving about 18dp above the title.
                Spacer(Modifier.height(137.dp))
                Text(
                    stringResource(R.string.pk_waiting_cancel_title),
                    color = Color(0xFFB36200),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(60.dp))
                // Cancel sits on the left and continue on the right, centered with a 13dp gap.
                // Each button forwards its click straight to the matching callback.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    PkActionStrokeButton(
                        text = stringResource(R.string.pk_cancel_wait),
                        color = Color(0xFF573000),
                        onClick = onCancelWait
                    )
                    Spacer(Modifier.width(13.dp))
                    BottomActionButton(
                        text = stringResource(R.string.pk_continue_wait),
                        onClick = onContinueWait
                    )
                }
                Spacer(Modifier.height(24.dp))
            }

        }

        // This badge is declared after the card, so the Box draws it on top. Its own children also
        // draw in order: first decor, avatar centered at 82dp, second decor at bottom-right, and
        // the VS image last at bottom-center.
        Box(modifier = Modifier
            .size(148.dp)
            .align(Alignment.TopCenter), contentAlignment = Alignment.TopStart) {
            GLResImage(R.mipmap.ic_pk_avatar_decor_1)
            GLAvatar(
                F.user.safeUserAvatar(),
                modifier = Modifier
                    .size(82.dp)
                    .align(Alignment.Center)
            )
            Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                GLResImage(R.mipmap.ic_pk_avatar_decor_2, modifier = Modifier.size(64.dp))
            }
            GLResImage(R.mipmap.ic_pk_vs, modifier = Modifier
                .width(51.dp)
                .height(42.dp)
                .align(Alignment.BottomCenter))
        }

    }
}

@Preview
@Composable
fun PkCancelWaitingDialogPreview() {
    // The preview passes empty lambdas, so both buttons do nothing there.
    PkCancelWaitingDialog({}, {})
}
