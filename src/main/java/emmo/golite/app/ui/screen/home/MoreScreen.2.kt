package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navOptions

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.ninePatchBackground
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.SetNicknameDialog
import emmo.golite.app.viewmodel.MoreViewModel
import emmo.golite.base.view.CustomBottomSheet

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/*
 * User info block on the more screen: the check-in streak, the avatar with its hint bubble,
 * the nickname line and the uploading dialog.
 */
@Composable
fun UserInfoBlock(viewModel: MoreViewModel) {
    // Previews get their own controller so the navigation calls in this block always have a
    // target.
    val navController =
        if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    var showLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .padding(start = 20.dp)
            ,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .background(Color.White, shape = RoundedCornerShape(20.dp))
                    .padding(horizontal = 13.dp, vertical = 5.dp)
                    .glScaleClick {
                        navController.navigate(Screen.CheckIn.route)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_sign_fire),
                    contentDescription = null,
                    modifier = Modifier.size(23.dp)
                )
                Spacer(modifier = Modifier.width(3.dp))
                Text(
                    text = "${viewModel.continuousCheckInDays}",
                    style = TextStyle(
                        color = colorGLBlack,
                        fontSize = 20.sp,
                        fontFamily = fontRoundedHeavy
                    )
                )
            }
        }
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            val (small_step, avatar) = createRefs()
            // The offset moves the bubble 20dp left and 20dp down after constraints are applied.
            // Width is capped at 125dp, and the text shrinks from 13sp down to 8sp to fit in two
            // lines.
            BasicText(
                stringResource(R.string.record_small_step),
                modifier = Modifier
                    .offset(x = (-20).dp, y = 20.dp)
                    .widthIn(min = 0.dp, max = 125.dp)
                    .ninePatchBackground(LocalContext.current, R.drawable.ic_hint_bubble)
                    .constrainAs(small_step) {
                        start.linkTo(avatar.start)
                        end.linkTo(avatar.end)
                        // The negative margin puts the bubble's bottom 33dp below the avatar's top
                        // edge, so the two overlap.
                        bottom.linkTo(avatar.top, (-33).dp)
                    },
                style = TextStyle(
                    color = Color(0xffff8c00),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 16.sp
                ),
                maxLines = 2,
                autoSize = TextAutoSize.StepBased(8.sp, 13.sp)
            );
            // Linking both ends to the parent centers the 135dp avatar horizontally.
            Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                .size(135.dp)
                .constrainAs(avatar) {
                    end.linkTo(parent.end)
                    start.linkTo(parent.start)
                }
                .glScaleClick {
                    // Ignores taps while loading shows, so one tap starts at most one collector.
                    if (!showLoading) {
                        showLoading = true
                        scope.launch {
                            // Keeps collecting while isLogged emits false; the loading dialog
                            // stays up until a true value arrives.
                            viewModel.isLogged.collect {
                                if (it) {
                                    showLoading = false
                                    navController.navigate(
                                        Screen.Profile.route,
                                        navOptions {
                                            // Removes everything up to and including Greeting from
                                            // the back stack, so Back from Profile does not return
                                            // there; saveState = false drops its saved state.
                                            popUpTo(Screen.Greeting.route) {
                                                inclusive = true
                                                saveState = false
                                            }
                                        }
                                    )
                                    // Cancels the launch scope to end collection, so a later true
                                    // emission cannot navigate to Profile a second time.
                                    this.cancel()
                                }
                            }
                        }
                    }
                }
            ) {
                // The 1dp padding keeps the clipped image's edge under the 4dp white ring drawn
                // over it.
                GLAvatar(
                    url = viewModel.avatarPath, modifier = Modifier
                        .padding(1.dp)
                        .fillMaxSize()
                        .clip(CircleShape)
                );
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(
                            4.dp, Color.White,
                            CircleShape
                        )
                )
            }
        }
        // An empty nickname shows the placeholder string; otherwise the name is shown with an "@"
        // prefix.
        Text(
            text = if (viewModel.nickname.isEmpty())
                stringResource(id = R.string.nickname) else "@" + viewModel.nickname,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 13.dp)
                .glScaleClick {
                    // A logged-out user is sent to Login instead of the nickname sheet.
                    if (F.isLogin()) {
                        // The sheet closes itself through the item returned by show()
                        var dialog: GlobalDialogItem? = null
                        // dialog is null while show() runs; the dismiss lambdas read it only when
                        // called, by which time show() has returned the item.
                        dialog = GlobalDialog.show { visible ->
                            CustomBottomSheet(visible, { GlobalDialog.dismiss(dialog) }) {
                                SetNicknameDialog(onDismiss = { GlobalDialog.dismiss(dialog) }) {
                                    GlobalDialog.dismiss(dialog)
                                }
                            }
                        }
                    } else {
                        navController.navigate(Screen.Login.route)
                    }
                },
            color = Color(0xffc9760f),
            fontSize = 19.sp,
            style = TextStyle(
                fontWeight = FontWeight.W800,
            ),
        )
    }
    // Dismissing the loading dialog clears the flag, so the avatar accepts taps again.
    LoadingDialog(loading = showLoading, text = stringResource(R.string.uploading)) {
        showLoading = false
    }
}
