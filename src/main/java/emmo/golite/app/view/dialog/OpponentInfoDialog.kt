/*
 * Shows a card that asks whether to accept another user's request to join a PK room, with that
 * user's name, a line naming the room, and decline and start buttons. The outer Box holds the
 * dashed card first and the avatar box second, so the avatar is painted over the card's top edge.
 * Neither button calls onDismiss directly. Each passes the user id, the room id and onDismiss to
 * the PkViewModel, leaving dismissal to the view model.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import emmo.golite.app.R
import emmo.golite.app.entity.User
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.ui.screen.pk.DashedBorderBox
import emmo.golite.app.ui.screen.pk.PkActionStrokeButton
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLImage
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.PkViewModel

@Composable
fun OpponentInfoDialog(
    user: User,
    room: PkRoom,
    onDismiss: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares that view model with other composables under the same owner.
    val pkVm = viewModel<PkViewModel>()
    Box(
        modifier = Modifier.padding(16.dp)
    ){
        // The 29dp top padding moves the card down, so the 150dp avatar box overlaps the card's
        // top by 121dp.
        DashedBorderBox(
            modifier = Modifier.padding(0.dp, 29.dp,0.dp, 0.dp),
            backgroundColor = Color(0xFFFFEA94),
            borderColor = Color(0xFFFFD31E),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The card content starts 29dp down, and this spacer adds 137dp. That puts the
                // name at least 166dp from the top, clear of the avatar box's 150dp bottom edge.
                Spacer(Modifier.height(137.dp))

                Text(user.safeUserName(), color = Color(0xFFB36200), fontSize = 24.sp, fontFamily = fontRoundedHeavy)
                Spacer(Modifier.height(3.dp))
                Text(stringResource(R.string.pk_request_join_group, room.pkName), color = Color(0xFFD39B3E), fontSize = 14.sp, fontWeight = FontWeight.W500)
                Spacer(Modifier.height(72.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    // A null userId is sent as an empty string rather than skipping the call.
                    PkActionStrokeButton(
                        text = stringResource(R.string.decline),
                        color = colorGLBlack50,
                        onClick = {
                            pkVm.disagreeToJoin(user.userId ?: "",room.pkRoomId,onDismiss)
                        }
                    )
                    Spacer(Modifier.width(13.dp))
                    BottomActionButton(
                        text = stringResource(R.string.pk_start),
                        onClick = {
                            pkVm.agreeToJoin(user.userId ?: "",room.pkRoomId,onDismiss)
                        }
                    )
                }

                Spacer(Modifier.height(24.dp))
            }

        }


        // This box is declared after the card, so it draws on top of it. TopCenter aligns it with
        // the card's upper edge.
        Box(modifier = Modifier
            .size(150.dp)
            .align(Alignment.TopCenter)) {
            GLResImage(R.mipmap.ic_pk_avatar_decor_1, modifier = Modifier.fillMaxSize())

            // The 85dp avatar is clipped to a circle and centred inside the 150dp decoration
            // frame.
            GLImage(
                user.safeUserAvatar(),
                modifier = Modifier
                    .size(85.dp)
                    .align(Alignment.Center)
                    .clip(CircleShape)
            )
        }
    }

}

@Preview
@Composable
fun OpponentInfoDialogPreview(){
    // The preview builds a PkRoom from placeholder positional values and passes an onDismiss that
    // does nothing.
    OpponentInfoDialog(
        user = User(username = "你个老6"),
        room = PkRoom(
            null, "123", "开一局", "", "123", "123", "123", "123",
            "123", "123", "123", "123", "123", "123", "123", "123"
        ),
        onDismiss = {}
    )
}
