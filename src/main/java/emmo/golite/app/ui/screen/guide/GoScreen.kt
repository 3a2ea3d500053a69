/*
 * Shows the user's initial BMI with a coloured value and a description, above an image and a
 * tappable "go" button. BMIUtils turns F.user's initial weight and height into the number, colour
 * and text. When F.isLogin() is true, tapping launches a coroutine that posts the profile fields
 * to editUser and maps every outcome to an ApiResponse. Success calls F.setInitialize(true) and
 * navigates to Screen.Home.route, and failures show a top toast. The isShowLoading flag is shared
 * by the click coroutine and LoadingDialog, and either of them may clear it.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.Text

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.BMIUtils
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

@Composable
fun GoScreen() {
    // Preview renders use a locally remembered controller, while at runtime the screen navigates
    // with the controller supplied through LocalNavController.
    val navController = if(LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    val scope = rememberCoroutineScope()
    // Set to true just before the request starts and set back to false after it resolves, or
    // earlier by the dialog's own callback.
    var isShowLoading by remember { mutableStateOf(false) }
    // Height is divided by 100.0 before it is passed in, so a safeUserHeight() of 170 reaches
    // getBMI as 1.7; this is recomputed on every recomposition.
    val bmi = BMIUtils.getBMI(
        F.user.safeUserInitialWeight(), F.user.safeUserHeight() / 100.0
    )
    // The BMI type is computed twice, once here and once for the colour, but from the same bmi, so
    // the description and colour always match.
    val des = BMIUtils.getDes(BMIUtils.getBMIType(bmi))
    val result = BMIUtils.getColor(BMIUtils.getBMIType(bmi))
    GLBackground(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            GLTitleBar(
                onBack = { navController.popBackStack() },
                customCenter = GoScreenComposableSingletons.progressLogo
            )
            Spacer(modifier = Modifier.height(40.dp))
            // weight(1f) gives the image box all the leftover height, which pushes the text and
            // button toward the bottom.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                ) {
                    GLResImage(
                        R.mipmap.ic_go_main, modifier = Modifier.width(373.dp)
                    )
                }
            }
            // Styles are pushed without popping, so later text keeps the bold 17sp base style
            val string = buildAnnotatedString {
                pushStyle(
                    SpanStyle(
                        color = colorResource(R.color.gl_black),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                append(stringResource(R.string.your_initial_bmi_is))
                // This result is the colour from BMIUtils.getColor; the result declared later
                // inside the click coroutine is a separate ApiResponse that shadows it there.
                pushStyle(SpanStyle(color = result))
                // The value is appended with toString() and is not rounded here.
                append(bmi.toString())
                // Pushing black again, rather than popping, returns the bracketed description and
                // the following line to black while they keep the earlier bold 17sp.
                pushStyle(
                    SpanStyle(
                        color = colorResource(R.color.gl_black)
                    )
                )
                append("($des)")
                append("\n")
                append(stringResource(R.string.start_your_calorie_burning_journey))
            }
            // Every character sits inside the 17sp span, so the span's size takes precedence over
            // this fontSize.
            Text(text = string, textAlign = TextAlign.Center, fontSize = 25.sp)
            Spacer(modifier = Modifier.height(50.dp))
            Box(
                modifier = Modifier
                    .padding(bottom = 80.dp)
                    .glScaleClick {
                        // A logged-in user's profile is saved before leaving; otherwise the screen
                        // goes straight to Home without any request or loading dialog.
                        if (F.isLogin()) {
                            isShowLoading = true
                            // F.user is read once at click time, and that reference supplies all
                            // six body fields.
                            val user = F.user
                            scope.launch {
                                val body = JSONObject()
                                body["userId"] = user.userId
                                body["sex"] = user.sex
                                body["height"] = user.height
                                body["birthday"] = user.birthday
                                body["initialWeight"] = user.initialWeight
                                body["targetWeight"] = user.targetWeight
                                // Every outcome other than cancellation, including thrown
                                // exceptions, becomes an ApiResponse, so the single when below
                                // handles success and all failures.
                                val result: ApiResponse<EmptyResult> = try {
                                    // A service is created on each tap, and the call suspends
                                    // inside the launched coroutine.
                                    val entity = NetKits.create(GLService::class.java).editUser(
                                        body
                                    )
                                    when (entity.code) {
                                        // A null data field is replaced by a reflective no-arg
                                        // EmptyResult; if newInstance throws, the catch turns it
                                        // into OtherError with code 0.
                                        200 -> ApiResponse.Ok(
                                            entity.data ?: EmptyResult::class.java.newInstance(),
                                            entity.msg
                                        )

                                        // These codes also clear the local login
                                        1103, 14033 -> {
                                            UserStore.localLogout()
                                            ApiResponse.BizError(entity.code, entity.msg)
                                        }

                                        else -> ApiResponse.BizError(entity.code, entity.msg)
                                    }
                                } catch (e: Exception) {
                                    // Cancellation is rethrown so it propagates rather than
                                    // becoming an OtherError.
                                    if (e is CancellationException) throw e
                                    if (e is HttpException) {
                                        // An HTTP failure keeps its status, so a 500 becomes
                                        // OtherError(500, e), while any other exception gets code
                                        // 0.
                                        ApiResponse.OtherError(e.code(), e)
                                    } else {
                                        ApiResponse.OtherError(0, e)
                                    }
                                }
                                // The three branches cover every case produced by the try/catch
                                // above.
                                when (result) {
                                    is ApiResponse.Ok -> {
                                        // This is the same pair of steps as the not-logged-in
                                        // path, so both paths leave the screen in the same state.
                                        F.setInitialize(true)
                                        navController.navigate(Screen.Home.route)
                                    }

                                    is ApiResponse.BizError -> {
                                        // A null msg is interpolated as the text "null".
                                        GlobalTopToast.showMessage("${result.msg}")
                                    }

                                    is ApiResponse.OtherError -> {
                                        // An exception without a message is likewise shown as
                                        // "null".
                                        GlobalTopToast.showMessage("${result.throwable.message}")
                                    }
                                }
                                // Runs after every branch, because the try/catch above only lets
                                // cancellation escape, so the loading dialog is hidden unless the
                                // request was cancelled.
                                isShowLoading = false
                            }
                        } else {
                            F.setInitialize(true)
                            navController.navigate(Screen.Home.route)
                        }
                    }, contentAlignment = Alignment.Center
            ) {
                // With width 132dp and aspect ratio 1.77 the background is about 74.6dp tall; the
                // 58x37 icon drawn after it is centred on top by the Box alignment.
                GLResImage(R.mipmap.ic_go_bg, modifier = Modifier
                    .width(132.dp)
                    .aspectRatio(1.77f))
                GLResImage(R.mipmap.ic_go, modifier = Modifier
                    .width(58.dp)
                    .height(37.dp))
            }
            // The trailing lambda only clears the flag, so closing the dialog hides it while the
            // request keeps running.
            LoadingDialog(
                isShowLoading,
                stringResource(R.string.saving)
            ) {
                isShowLoading = false
            }
        }
    }
}

@Preview
@Composable
fun GoScreenPreview() {
    // Relies on the inspection-mode branch in GoScreen to get a navigation controller.
    GoScreen()
}
