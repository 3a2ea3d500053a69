/*
 * Compose screen for editing the user's nickname, with a text field, a confirm button in the title
 * bar and a loading overlay. The text field reports every accepted edit up to the `nickname` state
 * in SetNicknameDialog, and the confirm action checks that state for length. Input that fails the
 * check shows a toast and sets a `shake` flag, which the shake modifier clears when its animation
 * ends. Valid input is sent to the server through the shared MoreViewModel when logged in, and
 * saved only to UserStore otherwise. Saving updates UserStore and then calls `onNicknameSet`.
 */
package emmo.golite.app.view.dialog

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.extensions.shake
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.viewmodel.MoreViewModel
import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The default model comes from the activity's ViewModelStore, so it is shared with other screens
 * of the same activity, and the host activity must be a ComponentActivity for the cast to succeed.
 */
@Composable
fun SetNicknameDialog(
    model: MoreViewModel = viewModel(LocalActivity.current as ComponentActivity),
    onClose: () -> Unit,
    onNicknameSet: (String) -> Unit
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    val isInspectionMode = LocalInspectionMode.current
    if (isInspectionMode) AppConfigProvider.previewAppConfig else LocalAppConfig.current
    // Seeded once from `model.nickname`; `remember` has no key, so later changes to the model's
    // value do not reset what the user typed.
    var nickname by remember { mutableStateOf(model.nickname) }
    // Set to true by a failed confirm and back to false by the shake animation, so the next
    // invalid confirm can start the animation again.
    var shake by remember { mutableStateOf(false) }
    val columnModifier = Modifier
        .fillMaxWidth()
        .background(GLColor.bg)
        .padding(top = 20.dp)
        .imePadding()
        .navigationBarsPadding()
    Column(
        modifier = columnModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Emptiness is checked before length. For example, 11 characters fails the second branch
        // and the toast is formatted with 10. The input field normally stops text past 10
        // characters, but a longer nickname can still arrive from `model.nickname`.
        val onConfirm: () -> Unit = {
            when {
                nickname.isEmpty() -> {
                    GlobalTopToast.showMessage(loadStringRes(R.string.input_cannot_be_empty))
                    shake = true
                }

                nickname.length > MAX_NICKNAME_LENGTH -> {
                    GlobalTopToast.showMessage(loadStringRes(R.string.nickname_too_long, MAX_NICKNAME_LENGTH))
                    shake = true
                }

                else -> {
                    // The keyboard is hidden in both the network and the local-only path, before
                    // any result is known.
                    keyboard?.hide()
                    if (F.isLogin()) {
                        // Drives the LoadingDialog below until the request finishes and the flag
                        // is reset after the API call.
                        model.isShowLoading = true
                        scope.launch {
                            // Copy of the stored user with the new name. It is written to
                            // UserStore only after the server accepts the change, so a failed
                            // request leaves local data untouched.
                            val user = UserStore.user.copy(username = nickname)
                            val params = JSONObject()
                            params["userId"] = user.userId
                            params["username"] = user.username
                            // A non-null result is the only signal of success used here; any other
                            // outcome leaves the nickname unchanged.
                            val edited: EmptyResult? = model.apiRequest {
                                try {
                                    val result = NetKits.create(GLService::class.java).editUser(params)
                                    // These codes end the local session
                                    if (result.code == 1103 || result.code == 14033) {
                                        UserStore.localLogout()
                                    }
                                    if (result.code == 200) {
                                        // A missing `data` is replaced by a reflectively built
                                        // EmptyResult, so a successful response always carries a
                                        // value.
                                        ApiResponse.Ok(result.data ?: EmptyResult::class.java.newInstance(), result.msg)
                                    } else {
                                        ApiResponse.BizError(result.code, result.msg)
                                    }
                                } catch (e: Exception) {
                                    // Rethrown so that cancelling the scope still stops the
                                    // coroutine instead of being reported as a request error.
                                    if (e is CancellationException) throw e
                                    // HttpException supplies its HTTP status code; any other
                                    // exception, such as a parse or IO failure, is reported with
                                    // code 0.
                                    ApiResponse.OtherError(if (e is HttpException) e.code() else 0, e)
                                }
                            }
                            if (edited != null) {
                                UserStore.updateLocalUser(user)
                                onNicknameSet(nickname)
                            }
                            model.isShowLoading = false
                        }
                    } else {
                        // Without a login, the name is saved locally at once and no request or
                        // loading overlay is involved.
                        val user = UserStore.user.copy(username = nickname)
                        UserStore.updateLocalUser(user)
                        onNicknameSet(nickname)
                    }
                }
            }
        }
        GLTitleBar(
            style = BackIconStyle.Close,
            title = stringResource(R.string.set_nickname),
            onBack = {
                onClose()
            },
            customRight = {
                GLScaleImageButton(
                    R.mipmap.ic_add,
                    modifier = Modifier.width(45.dp).height(40.dp),
                    onClick = onConfirm
                )
            }
        )
        Spacer(modifier = Modifier.height(25.dp))
        Row(
            modifier = Modifier.padding(start = 20.dp, end = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // `weight(1f)` lets the field take the whole row width inside the horizontal padding.
            NicknameInput(
                modifier = Modifier.weight(1f)
                    .shake(shake, onAnimationEnd = {
                        shake = false
                    }),
                nickname = nickname,
                onValueChange = {
                    nickname = it
                }
            )
        }
        Spacer(modifier = Modifier.height(50.dp))
        // Dismissing only clears the flag, so the overlay hides while the launched request carries
        // on and can still call `onNicknameSet`.
        LoadingDialog(model.isShowLoading, stringResource(R.string.saving)) {
            model.isShowLoading = false
        }
    }
}

@Composable
private fun NicknameInput(modifier: Modifier = Modifier, nickname: String, onValueChange: (String) -> Unit) {
    LocalInspectionMode.current
    // The focus request runs once after the first composition, because the effect is keyed on
    // Unit, so the field opens focused.
    val textFieldFocusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        textFieldFocusRequester.requestFocus()
    }
    var textState by remember {
        // The cursor starts at the end of the initial text; for "abc" the selection is
        // TextRange(3). Like the parent state, this is not re-seeded if `nickname` changes later.
        val textFieldValue = TextFieldValue(nickname, TextRange(nickname.length))
        mutableStateOf(
            textFieldValue
        )
    }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // `textState` keeps the cursor and selection locally, and only the plain text is passed
        // up. For example, with 10 characters a typed 11th is dropped. Starting from 12
        // characters, deleting down to 11 is accepted, while pasting more text is dropped.
        OutlinedTextField(
            value = textState,
            onValueChange = {
                // Past the limit only shorter input is accepted
                if (it.text.length > MAX_NICKNAME_LENGTH && it.text.length > textState.text.length) return@OutlinedTextField
                textState = it
                onValueChange(it.text)
            },
            modifier = Modifier.focusRequester(textFieldFocusRequester)
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .shadow(
                    elevation = 4.dp, // 阴影深度
                    shape = RoundedCornerShape(20.dp),
                    spotColor = Color.Black.copy(alpha = 0.2f), // 阴影颜色
                    ambientColor = Color.Black.copy(alpha = 0.2f) // 环境阴影颜色
                )
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(20.dp) // 设置圆角背景
                ),
            textStyle = TextStyle(
                color = Color.Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center
            ),
            placeholder = {
                Text(stringResource(R.string.set_nickname))
            },
            shape = RoundedCornerShape(20.dp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = colorResource(R.color.gl_orange),
                focusedBorderColor = colorResource(R.color.gl_orange),
                unfocusedBorderColor = Color.Transparent
            ),
            maxLines = 1
        )
    }
}

/**
 * This single limit is shared by the input filter and the confirm check, and it is also the number
 * shown in the too-long message.
 */
private const val MAX_NICKNAME_LENGTH = 10

@Preview
@Composable
fun SetNicknameDialogPreview() {
    // Passes a directly constructed model, so the preview does not look up an activity-scoped
    // ViewModel.
    SetNicknameDialog(
        model = MoreViewModel(true),
        onClose = {},
        onNicknameSet = {}
    )
}
