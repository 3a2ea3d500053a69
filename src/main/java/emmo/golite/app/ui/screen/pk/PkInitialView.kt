/*
 * Draws the 1V1 landing screen and also provides a top bar and an outlined button for other
 * screens. PkInitialView stacks PkTopBar, a title and description, a looping Lottie animation over
 * a background image, a link to an external page, and bottom buttons that depend on F.isLogin().
 * The create button calls PkViewModel.hasPKRequest and passes its result to handleCreatePk. That
 * function either goes straight to the create screen or first shows a dialog through GlobalDialog.
 * Navigation uses the NavHostController from LocalNavController, or a fresh one in inspection mode
 * so the screen renders in previews without a navigation host.
 */
package emmo.golite.app.ui.screen.pk

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.net.result.HasPKRequestResult
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack40
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.app.view.dialog.PkCancelWaitingDialog
import emmo.golite.app.viewmodel.PkViewModel
import emmo.golite.base.extensions.isToday
import emmo.golite.base.view.CustomCenterDialog

/**
 * Takes the view model only to start the existing-request check behind the create button; every
 * other action here navigates directly.
 */
@Composable
fun PkInitialView(viewModel: PkViewModel) {
    // Inspection mode is true in IDE previews; here it swaps in a local controller and, further
    // down, forces the signed-in button row.
    val inPreview = LocalInspectionMode.current
    val navController = if (inPreview) rememberNavController() else LocalNavController.current
    // The 95 dp bottom padding is applied before the navigation bar inset, so the content ends 95
    // dp plus the inset above the bottom of the screen.
    GLBackground(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(bottom = 95.dp)
            .navigationBarsPadding()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PkTopBar()
            Spacer(modifier = Modifier.height(30.dp))
            Text(
                stringResource(R.string.pk_initial_title),
                modifier = Modifier.fillMaxWidth(),
                color = colorGLBlack,
                fontFamily = fontRoundedHeavy,
                fontSize = 32.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                stringResource(R.string.pk_initial_desc),
                modifier = Modifier.fillMaxWidth(),
                color = colorGLBlack40,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )

            // The weights 1, 8 and 1 split the height left after the fixed items. With 500 dp
            // left, each spacer gets 50 dp and the animation box gets 400 dp.
            Spacer(modifier = Modifier.weight(1f))
            // The composition loads asynchronously. Until it is ready, composition.value is null
            // and LottieAnimation draws nothing, so only the background image shows.
            val composition = rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.pk_home))
            // IterateForever keeps progress cycling from 0 to 1 for as long as this composable
            // stays in composition.
            val progress = animateLottieCompositionAsState(
                composition = composition.value,
                iterations = LottieConstants.IterateForever
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(8f),
                contentAlignment = Alignment.TopStart
            ) {
                // Scaling by 1.18 enlarges the drawn image around its center without changing its
                // layout size, so it spills past the box edges behind the animation.
                GLResImage(
                    R.mipmap.ic_pk_home_bg,
                    Modifier
                        .fillMaxSize()
                        .scale(1.18f)
                )
                // Progress is passed as a lambda, so frame updates are read at draw time rather
                // than by recomposing this column on every frame.
                LottieAnimation(
                    composition = composition.value,
                    progress = { progress.value },
                    modifier = Modifier.fillMaxSize()
                )

            }

            Spacer(modifier = Modifier.weight(1f))
            val context = LocalContext.current
            Text(
                stringResource(R.string.pk_initial_find_partner),
                modifier = Modifier
                    .fillMaxWidth()
                    .glScaleClick {
                        // The URL is a plain string join, so the host resource must end with a
                        // slash. startActivity throws ActivityNotFoundException if nothing on the
                        // device handles the VIEW intent.
                        context.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(loadStringRes(R.string.host) + "golite/redirect/xhsRedirect")
                            )
                        )
                    },
                color = Color(0xFFBF7D35),
              fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    textDecoration = TextDecoration.Underline
                )
            )
            Spacer(modifier = Modifier.height(14.dp))
            // In previews the signed-in row is shown whatever F.isLogin() returns, which keeps the
            // create and join buttons visible in the designer.
            if (inPreview || F.isLogin()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center
                ) {
                    BottomActionButton(icon = R.mipmap.ic_create_pk,text =  stringResource(R.string.pk_initial_create), onClick = {
                        viewModel.hasPKRequest {
                            handleCreatePk(it, navController)
                        }
                    })
                    Spacer(modifier = Modifier.width(13.dp))
                    BottomActionButton(icon = R.mipmap.ic_join_pk,text =  stringResource(R.string.pk_initial_join), onClick = {
                        navController.navigate(Screen.JoinPk.route)
                    })
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // When F.isLogin() is false, a single button routes to Login in place of the
                    // create and join pair.
                    BottomActionButton(icon = R.mipmap.ic_pk_login, text =  stringResource(R.string.pk_initial_login_together), onClick = {
                        navController.navigate(Screen.Login.route)
                    }, minWidth = 160.dp)

                }
            }
        }
    }
}

/**
 * Routes a create request. A null result does nothing, a result without an existing request goes
 * straight to CreatePk, and a result with one shows a confirm dialog first.
 */
private fun handleCreatePk(it: HasPKRequestResult?, navController: NavHostController) {
    it?.let { result ->
        if (!result.hasRequest) {
            // 没有创建过，可以创建
            navController.navigate(Screen.CreatePk.route)
        } else {
            // 已经创建
            var dialogItem: GlobalDialogItem? = null
            // dialogItem is declared before show so the lambdas below can capture it. They read it
            // only when clicked, after show has returned and the variable holds the shown item.
            dialogItem = GlobalDialog.show {
                CustomCenterDialog(
                    it,
                    {
                        GlobalDialog.dismiss(dialogItem)
                    },
                    true
                ) {
                    // Both dialog actions close the dialog; the first one also navigates to
                    // CreatePk before dismissing.
                    PkCancelWaitingDialog(
                        {
                            navController.navigate(Screen.CreatePk.route)
                            GlobalDialog.dismiss(dialogItem)
                        },
                        {
                            GlobalDialog.dismiss(dialogItem)
                        }
                    )
                }
            }
        }
    }

}

/**
 * With the defaults this is the landing screen's bar. showBack adds a back button and hides the
 * history icon, and a non-null date that is not today adds a chip that calls onDateClick.
 */
@Composable
fun PkTopBar(showBack: Boolean = false, date: Long? = null, onDateClick: (() -> Unit)? = null) {
    val inPreview = LocalInspectionMode.current
    val navController = if (inPreview) rememberNavController() else LocalNavController.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .padding(horizontal = GLDimens.pageMargin),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (showBack) {
            GLScaleImageButton(
                R.mipmap.ic_bar_back, modifier = Modifier
                    .padding(end = 10.dp)
                    .size(GLDimens.circleIconSize)
            ) {
                // popBackStack returns false and leaves the stack unchanged when there is no entry
                // to pop.
                navController.popBackStack()
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "1V1",
                color = colorGLBlack,
                fontFamily = fontRoundedHeavy,
                fontSize = 28.sp
            )
            Spacer(modifier = Modifier.width(4.dp))
            GLResImage(
                 R.mipmap.ic_hint,
               Modifier
               .size(28.dp)
               .glScaleClick {
                   // The hint icon opens the rules screen without the F.isLogin() check that the
                   // rank and history icons apply.
                   navController.navigate(Screen.PkRules.route)
               }, color = colorGLBlack)

        }
        Spacer(modifier = Modifier.weight(1f))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // All three conditions must hold. When date is null or is today, only the rank and
            // history icons sit on the right.
            if (!showBack && date != null && !date.isToday()) {
                Row(
                    modifier = Modifier
                        .height(38.dp)
                        .align(Alignment.CenterVertically)
                        .glScaleClick(0.85f, 0.95f) {
                            // With onDateClick null, the chip still animates on press but triggers
                            // nothing.
                            onDateClick?.invoke()
                        }
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White)
                        .padding(start = 8.dp, end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_main_back_today),
                        contentDescription = null,
                        modifier = Modifier.size(25.dp),
                    )
                    Text(
                        text = stringResource(R.string.today),
                        color = Color(0xFFDDDDDD),
                        style = TextStyle(fontWeight = FontWeight.W600)
                    )
                }
                Spacer(modifier = Modifier.width(16.dp))
            }
            Image(
                painter = painterResource(id = R.mipmap.ic_pk_rank),
                contentDescription = null,
                modifier = Modifier
                    .size(GLDimens.circleIconSize)
                    .glScaleClick {
                        // Both rank and history fall back to the Login route when F.isLogin()
                        // returns false.
                        if (F.isLogin()) {
                            navController.navigate(Screen.PkRank.route)
                        } else {
                            navController.navigate(Screen.Login.route)
                        }
                    },
            )
            if (!showBack) {
                Spacer(modifier = Modifier.width(16.dp))
                Image(
                    painter = painterResource(id = R.mipmap.ic_pk_history),
                    contentDescription = null,
                    modifier = Modifier
                        .size(GLDimens.circleIconSize)
                        .glScaleClick {
                            if (F.isLogin()) {
                                navController.navigate(Screen.PkHistory.route)
                            } else {
                                navController.navigate(Screen.Login.route)
                            }
                        }
                )
            }

        }
    }
}

/**
 * Draws a 50 by 145 dp pill outlined in the given color. The text uses the same color, so one
 * parameter tints both.
 */
@Composable
fun PkActionStrokeButton(icon: Int? = null, text: String, color: Color = Color(0xFFB4B5B5), modifier: Modifier = Modifier, onClick: () -> Unit) {
  Row(
      modifier = modifier.height(50.dp).width(145.dp).glScaleClick {
        onClick()
      }.border(2.dp, color, RoundedCornerShape(32.dp)),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Center
  ) {
    // Without an icon, neither the image nor its 4 dp gap is added, so the text sits alone in the
    // center.
    if (icon != null) {
        Image(
            painter = painterResource(icon),
            modifier = Modifier.size(26.dp),
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(4.dp))
    }
    Text(
        text = text,
        color = color,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
  }
}

/**
 * Builds a PkViewModel directly rather than receiving one, and relies on PkInitialView's
 * inspection-mode branch for navigation when rendered as a preview.
 */
@Composable
fun PkInitialViewPreview() {
    PkInitialView(viewModel = PkViewModel())
}
