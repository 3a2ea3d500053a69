/*
 * Shows the login screen: a Lottie intro plays, then after 6.5 seconds it cross-fades to a static
 * top image, above phone and WeChat login buttons and an agreement checkbox. Both login buttons
 * only act when model.isAccepted is true; otherwise they set shouldShake, which shakes the
 * agreement row until the shake modifier resets it. WeChat results arrive through a callback
 * registered on WxPlatformHelper and are passed to model.wechatLogin. Phone login goes through
 * PhoneLoginBottomSheet and model.phoneLogin. Every successful login comes back as
 * loginSuccessEvent, whose value decides whether to open the sex setup screen or leave the login
 * flow.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import emmo.golite.app.R
import emmo.golite.app.F
import emmo.golite.app.utils.L
import emmo.golite.app.utils.third.WxPlatformHelper
import emmo.golite.app.viewmodel.LoginViewModel
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.dialog.PhoneLoginBottomSheet
import kotlinx.coroutines.delay

/**
 * The view model holds state that outlives this composable: the agreement flag, loading and
 * syncing flags, and the SMS countdown. The phase, shake and sheet flags below are local and reset
 * when the screen is recomposed from scratch.
 */
@Composable
fun LoginScreen(model: LoginViewModel = viewModel()) {
    val navController = if (LocalInspectionMode.current) {
        // Preview 模式：用一个假的 NavController
        rememberNavController()
    } else {
        // 运行时：正常用你的 LocalNavController
        LocalNavController.current
    }
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.login))
    val lottieProgress = rememberLottieAnimatable()

    // UI 状态：0=动画显示状态, 1=图片显示状态
    var uiPhase by remember { mutableStateOf(0) }
    // alpha1 and alpha2 always target opposite values of uiPhase. When uiPhase flips to 1, both
    // animate over the same 600 ms, so the Lottie fades out while the static image fades in.
    // Between 6500 ms and 7100 ms after entry, both are partly visible.
    val alpha1 by animateFloatAsState(
        targetValue = if (uiPhase == 0) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "alphaFadeOut"
    )

    val alpha2 by animateFloatAsState(
        targetValue = if (uiPhase == 1) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "alphaFadeIn"
    )
    //协议勾选抖动
    var shouldShake by remember { mutableStateOf(false) }
    // Set to true only from the phone button, and only after the agreement is checked. The sheet
    // clears it on dismiss or after a successful phone login.
    var showPhoneSheet by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // 是否从引导页进入
    val fromGuide = remember { navController.previousBackStackEntry?.destination?.route == Screen.GuideScreen.route }

    // Keyed on Unit, so the callback is installed once each time this screen enters composition.
    // Only onSuccess reaches the view model; errors and cancels are just logged, and the screen
    // stays as it is. onDispose does nothing, so the registration is not cleared when the screen
    // leaves.
    DisposableEffect(Unit) {
        val wxLoginCallback = object : WxPlatformHelper.WxLoginCallback {
            override fun onSuccess(code: String) {
                model.wechatLogin(code)
            }

            override fun onError() {
                L.d("微信登录，登录失败")
            }

            override fun onCancel() {
                L.d("微信登录，登录取消")
            }
        }
        // WxPlatformHelper.login(), called from the WeChat button below, reports back through this
        // registered callback, so the callback has to be in place before that button can be used.
        WxPlatformHelper.setWxLoginCallback(wxLoginCallback)
        onDispose { }
    }

    // rememberLottieComposition yields null until the raw resource is parsed. Keying on
    // composition restarts this effect once the loaded value arrives, and the animation then plays
    // from that point.
    LaunchedEffect(composition, lottieProgress) {
        lottieProgress.animate(composition = composition)
    }

    // This timer starts at first composition and does not depend on the animation's length or load
    // time. If the animation loads slowly, it is faded out after 6.5 s whether or not it has
    // finished.
    LaunchedEffect(Unit) {
        delay(6500)  // 6.5 秒后切换
        uiPhase = 1
    }
    // When isSetSex is true, the app goes to SetSex and removes Login from the back stack, so Back
    // does not return here. When it is false, initialization is marked done. Coming from the
    // guide, the app goes to Home and pops up to and including GuideScreen, which also removes
    // this screen above it. Otherwise it simply returns to the previous screen.
    LaunchedEffect(model.loginSuccessEvent) {
        model.loginSuccessEvent.collect { isSetSex ->
            if (isSetSex) {
                navController.navigate(Screen.SetSex.route) {
                    popUpTo(Screen.Login.route) {
                        inclusive = true
                    }
                }
            } else {
                F.setInitialize(true)

                if (fromGuide) {
                    navController.navigate(Screen.Home.route) {
                        popUpTo(Screen.GuideScreen.route) {
                            inclusive = true
                        }
                    }
                } else {
                    navController.popBackStack()
                }
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        GLBackground(Modifier.fillMaxSize()) {
            // The animation and the static image share the same 0.9866 aspect ratio and top-centre
            // alignment, so the cross-fade swaps the two in the same area. Only the image is
            // offset by the status bar padding.
            LottieAnimation(
                composition = composition,
                progress = { lottieProgress.progress },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .alpha(alpha1)
                    .aspectRatio(0.9866f),
            )

            GLResImage(
                R.mipmap.ic_login_top_fix,
                modifier = Modifier
                    .statusBarsPadding()
                    .align(Alignment.TopCenter)
                    .alpha(alpha2)
                    .aspectRatio(0.9866f)
            )

            // The close icon just pops back to the previous destination, with no login and no
            // change to the initialization flag.
            GLTitleBar(
                modifier = Modifier.statusBarsPadding(),
                style = BackIconStyle.Close,
                onBack = {
                    navController.popBackStack()
                }
            )


            // Aligned to the bottom of the background, so the buttons and agreement row sit at the
            // bottom and the top area stays free for the animation or image.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.check_in_pk_with_friends),
                    color = Color(0xFFA0ADB6),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600
                )

                GLResImage(
                    R.mipmap.ic_login_logo,
                    modifier = Modifier
                        .width(250.dp)
                )

                Spacer(Modifier.height(20.dp))

                // Phone login: with the agreement unchecked, the tap only sets shouldShake and the
                // sheet stays closed.
                GLScaleClickable(onClick = {
                    if (model.isAccepted) {
                        showPhoneSheet = true
                    } else {
                        shouldShake = true
                    }
                }) {
                    Image(
                        painter = painterResource(R.mipmap.ic_login_pwd),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        contentScale = ContentScale.FillBounds,
                    )
                }

                Spacer(Modifier.height(15.dp))
                // WeChat login follows the same agreement gate as the phone button before starting
                // the WeChat authorization.
                GLScaleClickable(onClick = {
                    if (model.isAccepted) {
                        WxPlatformHelper.login()
                    } else {
                        shouldShake = true
                    }
                }) {
                    Image(
                        painter = painterResource(R.mipmap.ic_login_wechat),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        contentScale = ContentScale.FillBounds,
                    )
                }

                Spacer(Modifier.height(30.dp))


                // The two link spans are each wrapped in a "URL" annotation whose item is
                // "privacy" or "agreement". Each pop() ends the annotation range, so the plain
                // text before and after the links carries no annotation.
                val annotatedString = buildAnnotatedString {
                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFFA0ADB6),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W600
                        )
                    ) {
                        append(stringResource(R.string.login_agreement_text))
                    }

                    pushStringAnnotation(tag = "URL", annotation = "privacy")
                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFF55A6FF),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W600
                        )
                    ) {
                        append("《${stringResource(R.string.click_go_agree_line2)}》")
                    }
                    pop()

                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFFA0ADB6),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W600
                        )
                    ) {
                        append(stringResource(R.string.click_go_agree_line3))
                    }

                    pushStringAnnotation(tag = "URL", annotation = "agreement")
                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFF55A6FF),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W600
                        )
                    ) {
                        append("《${stringResource(R.string.click_go_agree_line4)}》")
                    }
                    pop()
                }
                // stringResource is composable and cannot be called inside the onClick lambda, so
                // both URLs are read here and captured by the lambda.
                val privacyUrl = stringResource(R.string.privacy_url)
                val termsUrl = stringResource(R.string.terms_url)
                // The reset callback sets shouldShake back to false after the shake. Without it,
                // the flag would stay true, and a later tap setting it to true again would not
                // change the state, so no new shake would start.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .shake(shouldShake, {
                            shouldShake = false
                        })
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Tapping the checkbox flips model.isAccepted. The on/off icon is chosen from
                    // that flag on each recomposition, and the flag is the same one the two login
                    // buttons check.
                    GLResImage(
                        if (model.isAccepted) R.mipmap.ic_check_on else R.mipmap.ic_check_off,
                        modifier = Modifier
                            .width(18.dp)
                            .height(18.dp)
                            .glScaleClick {
                                model.isAccepted = !model.isAccepted
                            }
                    )
                    Spacer(Modifier.width(4.dp))
                    // it is the character offset of the tap. Querying start = end = it returns the
                    // annotation covering that character, if any. For example, a tap inside the
                    // first 《…》 span yields "privacy" and opens the privacy URL in the Web screen,
                    // while a tap on the plain agreement text yields an empty list and does
                    // nothing.
                    ClickableText(
                        text = annotatedString,
                        onClick = {
                            annotatedString.getStringAnnotations(tag = "URL", start = it, end = it)
                                .firstOrNull()
                                ?.let { annotation ->
                                    when (annotation.item) {
                                        "privacy" -> navController.navigate(
                                            Screen.Web.createRoute(
                                                url = privacyUrl
                                            )
                                        )

                                        "agreement" -> navController.navigate(
                                            Screen.Web.createRoute(
                                                url = termsUrl
                                            )
                                        )
                                    }
                                }
                        }
                    )
                }
                // navigationBarsPadding plus the 20 dp height keeps the agreement row at least 20
                // dp above the system navigation bar.
                Spacer(Modifier.navigationBarsPadding().height(20.dp))
            }
        }

        // ========== 登录 Loading Dialog ==========
        LoadingDialog(
            visible = model.isShowLoading,
            message = stringResource(if (model.isSyncingData) R.string.syncing_data else R.string.logging_in),
            onDismissRequest = { model.isShowLoading = false })

        // ========== 手机号登录 BottomSheet ==========
        PhoneLoginBottomSheet(
            visible = showPhoneSheet,
            countdown = model.countdown,
            onDismiss = { showPhoneSheet = false },
            onLoginClick = { phone, code ->
                model.phoneLogin(phone, code) {
                    // 关闭弹窗
                    showPhoneSheet = false
                }
            },
            onSendCodeClick = { phone ->
                model.sendPhone(phone)
            }
        )
    }
}

/**
 * Relies on LoginScreen's inspection-mode branch, which creates its own NavController instead of
 * reading LocalNavController. The default viewModel() supplies the LoginViewModel.
 */
@Preview
@Composable
fun LoginScreenPreview() {
    LoginScreen()
}
