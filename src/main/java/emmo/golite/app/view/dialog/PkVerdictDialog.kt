/*
 * Shows the result of a PK challenge as a card. A dashed yellow card holds the winner title, the
 * challenge name, who takes the punishment and the penalty text. The winner's avatar, its frame
 * and a win badge are stacked over the card's top edge, and a confirm button sits below. Every
 * shown value comes from the PkVerdictInfo passed in, and the composable keeps no state of its
 * own.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.ui.screen.pk.DashedBorderBox
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.BottomActionButton

@Composable
fun PkVerdictDialog(
    info: PkVerdictInfo,
    onDismiss: () -> Unit,
) {
    // The outer Column puts the card stack above the confirm button, both centred horizontally.
    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier.padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The card is pushed 22dp down inside the Box. The avatar Box, declared later in the
            // same Box, is drawn on top of the card and sticks out above its top edge.
            DashedBorderBox(
                modifier = Modifier.padding(top = 22.dp),
                backgroundColor = Color(0xFFFFEA94),
                borderColor = Color(0xFFFFD31E),
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The card starts 22dp down, so with this 130dp spacer the title starts about
                    // 152dp from the top of the stack, plus any inset DashedBorderBox adds. That
                    // is just past the 150dp avatar box, which keeps the title below the avatar.
                    // Shrinking this spacer makes the avatar cover the title.
                    Spacer(Modifier.height(130.dp))
                    Text(
                        stringResource(R.string.pk_verdict_win_title, info.winnerUsername),
                        color = Color(0xFFB36200),
                        fontSize = 26.sp, fontFamily = fontRoundedHeavy,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(R.string.pk_challenge_from, info.pkName),
                        color = Color(0xFFD39B3E),
                        fontSize = 14.sp, fontWeight = FontWeight.W500,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(50.dp))
                    Text(
                        stringResource(R.string.pk_punishment_on, info.loserUsername),
                        color = Color(0xFFB36200).copy(alpha = 0.8f),
                        fontSize = 16.sp, fontFamily = fontRoundedHeavy,
                        textAlign = TextAlign.Center,
                    )

                    Spacer(Modifier.height(10.dp))
                    // A dash pair is shown when the penalties string is empty, so the punishment
                    // heading never stands alone.
                    Text(info.penalties.ifEmpty { "--" },
                        color = Color(0xFFB36200).copy(alpha = 0.8f),
                        fontSize = 14.sp, fontWeight = FontWeight.W500,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(25.dp))
                }
            }

            // Winner avatar with its decoration, overlapping the top of the dashed card
            Box(
                Modifier
                    .size(150.dp)
                    .align(Alignment.TopCenter)
                    .padding(top = 0.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The frame is drawn first and fills the whole 150dp box. The 85dp avatar is
                // centred over it and clipped to a circle, and the badge is drawn last so it stays
                // on top.
                GLResImage(
                    R.mipmap.ic_pk_avatar_decor_win,
                    modifier = Modifier.fillMaxSize(),
                )
                GLImage(
                    info.winnerAvatarUrl,
                    modifier = Modifier
                        .size(85.dp)
                        .align(Alignment.Center)
                        .clip(CircleShape),
                )

                // The badge is aligned to the bottom centre and then moved 10dp down. Offset does
                // not change layout, so the badge can reach past the 150dp box over the card's
                // upper text.
                GLResImage(R.mipmap.ic_pk_win,
                    modifier = Modifier
                        .align(Alignment.BottomCenter).offset(y = 10.dp)
                        .size(65.dp),
                )
            }
        }

        Spacer(Modifier.height(4.dp))
        // The button only calls onDismiss. The dialog does not remove itself, so the caller must
        // stop showing it.
        BottomActionButton(
            modifier = Modifier.padding(bottom = 16.dp),
            text = stringResource(R.string.pk_ok),
            onClick = { onDismiss() },
        )
    }
}

@Preview
@Composable
fun PkVerdictDialogPreview() {
    val info = PkVerdictInfo(
        "张三", "", "李四", "减脂小组", "输的人请喝奶茶"
    )
    // The preview centres the dialog in a padded full-screen Box, roughly as it would look on a
    // screen.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        PkVerdictDialog(
            info = info,
            onDismiss = {},
        )
    }
}
