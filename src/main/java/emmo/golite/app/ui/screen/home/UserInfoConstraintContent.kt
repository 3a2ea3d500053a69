/*
 * Draws a header with a 135dp avatar pinned to the top-end corner of a ConstraintLayout and a
 * speech-bubble hint placed just to its left. Tapping the avatar starts a coroutine in the
 * caller's scope. If the user is logged in, it opens that user's page. Otherwise it sets the
 * caller-owned loading flag and starts WeChat login.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavHostController
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.ninePatchBackground
import emmo.golite.app.view.GLAvatar
import emmo.golite.app.viewmodel.MoreViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun UserInfoConstraintContent(
    scope: CoroutineScope,
    viewModel: MoreViewModel,
    navController: NavHostController,
    showLoadingDelegate: MutableState<Boolean>,
) {
    // The delegated var writes through to the caller's MutableState, so setting it in the click
    // handler changes what the caller observes.
    var showLoading by showLoadingDelegate
    ConstraintLayout {
        // The bubble is constrained to avatarImage before the avatar is composed, which works
        // because both references are created here first.
        val (text1, avatarImage) = createRefs()
        val text = stringResource(R.string.record_small_step)
        val style = TextStyle(color = Color(0xFFFF8C00),
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            lineHeight = 16.sp)
        // The text shrinks in steps from 13sp down to 8sp, so the text fits in two lines inside
        // the 125dp width cap.
        val autoSize = TextAutoSize.StepBased(minFontSize = 8.sp,
            maxFontSize = 13.sp)
        // Offset moves the drawn bubble 20dp left and 20dp down after the constraints have placed
        // it. It does not change its measured position.
        val modifier = Modifier.offset(x = -20.dp, y = 20.dp)
        val tagModifier = modifier.widthIn(0.dp, 125.dp)
        val context = LocalContext.current
        // The nine-patch bubble is drawn behind the text within the capped width. The background
        // comes after widthIn in the chain, so it stretches with the text's size.
        val borderBackground = tagModifier.ninePatchBackground(
            context = context,
            drawable = R.drawable.ic_hint_bubble,
        )
        BasicText(
            text = text,
            modifier = borderBackground.constrainAs(text1) {
                // The bubble's top lines up with the avatar's top, and its end touches the
                // avatar's start.
                top.linkTo(avatarImage.top)
                end.linkTo(avatarImage.start)
            },
            style = style,
            maxLines = 2,
            autoSize = autoSize,
        )

        val avatarImgModifier = Modifier.size(135.dp)
        val avatarModifier = avatarImgModifier.constrainAs(avatarImage) {
            top.linkTo(parent.top)
            end.linkTo(parent.end)
        }.glScaleClick {
            scope.launch {
                if (viewModel.isLogin) {
                    // The userId is appended as a path segment after the UserHome route.
                    navController.navigatePage("${AppScreen.UserHome.route}/${viewModel.userId}")
                } else {
                    // The flag is set before login starts, so the loading state is already visible
                    // while the login request runs.
                    showLoading = true
                    viewModel.launchWeChatLogin()
                }
            }
        }

        Box(modifier = avatarModifier) {
            // The 1dp inset and the circular clip keep the image inside the 4dp white ring drawn
            // by the sibling Box.
            GLAvatar(
                viewModel.avatarPath,
                Modifier
                    .padding(1.dp)
                    .fillMaxSize()
                    .clip(CircleShape),
            )
            // 添加白色边框
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(
                        width = 4.dp,
                        color = Color.White,
                        shape = CircleShape
                    )
            )
        }
    }
}
