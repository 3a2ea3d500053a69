/*
 * Collects a starting weight and a goal weight in two numeric fields, then saves them. When signed
 * in, it saves through a user-edit request; otherwise it writes them straight into local user
 * storage. Each WeightInput keeps its own text-field state, filters keystrokes with a regex and
 * passes accepted text up to SetTargetDialog. SetTargetDialog holds both strings in remembered
 * state seeded from the MoreViewModel. The button in the title bar validates both strings, shakes
 * the first bad field and shows a toast, and otherwise converts both with toKg. After a successful
 * save, the view model, the stored user and onTargetSet all receive the same kilogram values,
 * while the model's isShowLoading flag drives the loading dialog for the request.
 */
package emmo.golite.app.view.dialog

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.isValidWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayString
import emmo.golite.app.expand.toKg
import emmo.golite.app.extensions.shake
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLWeightUnitText
import emmo.golite.app.view.GlobalTopToast
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.viewmodel.MoreViewModel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import retrofit2.HttpException

/**
 * The model defaults to the MoreViewModel scoped to the current activity, so it is shared with
 * other screens of that activity. LocalActivity.current must be a ComponentActivity or the cast
 * throws.
 */
@Composable
fun SetTargetDialog(
    model: MoreViewModel = viewModel(LocalActivity.current as ComponentActivity),
    onClose: () -> Unit,
    onTargetSet: (initWeight: Double, targetWeight: Double) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // The scope belongs to this composition, so leaving it cancels an in-flight save. The catch
    // block below rethrows CancellationException so that cancellation is not turned into an error
    // result.
    val coroutineScope = rememberCoroutineScope()

    // Inside preview tooling, the preview config is used so the dialog renders without an
    // app-provided LocalAppConfig.
    val appConfig = if (LocalInspectionMode.current) {
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }

    // Both strings hold text in the display unit. A stored 0.0 counts as unset and gives an empty
    // field so the placeholder shows. Any other value goes through kg2Unit and glDecimalString.
    // With no remember keys, later model changes do not reset these strings.
    val initWeight = remember { mutableStateOf(if (model.initWeight == 0.0) "" else model.initWeight.kg2Unit().glDecimalString()) }
    val targetWeight = remember { mutableStateOf(if (model.targetWeight == 0.0) "" else model.targetWeight.kg2Unit().glDecimalString()) }

    // Validation sets these to true. The shake modifier gets a reset callback that sets them back
    // to false, so a later failure can shake again.
    val initWeightShakeState = remember { mutableStateOf(false) }
    val targetWeightShakeState = remember { mutableStateOf(false) }

    val weightUnit = appConfig.weightUnit.toDisplayString()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(top = 20.dp)
            .imePadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The close icon calls onClose without saving anything typed.
        GLTitleBar(
            style = BackIconStyle.Close,
            title = stringResource(R.string.set_your_goal_plan),
            onBack = { onClose() },
            customRight = {
                GLScaleImageButton(
                    modifier = Modifier
                        .width(45.dp)
                        .height(40.dp),
                    iconRes = R.mipmap.ic_add,
                    onClick = {
                        val tip = F.app.getString(
                            R.string.valid_weight_range,
                            20.0.kg2Unit().glDecimalString(),
                            300.0.kg2Unit().glDecimalString(),
                            weightUnit
                        )

                        if (initWeight.value.isEmpty() || !initWeight.value.toDouble().isValidWeight()) {
                            initWeightShakeState.value = true
                            GlobalTopToast.showMessage(tip)
                            // The labelled return leaves only the click lambda; typed text stays
                            // as it is.
                            return@GLScaleImageButton
                        }

                        if (targetWeight.value.isEmpty() || !targetWeight.value.toDouble().isValidWeight()) {
                            // This branch is reached only after the initial weight has passed.
                            targetWeightShakeState.value = true
                            GlobalTopToast.showMessage(tip)
                            return@GLScaleImageButton
                        }

                        keyboardController?.hide()

                        val finalInitWeight = initWeight.value.toDouble().toKg()
                        val finalTargetWeight = targetWeight.value.toDouble().toKg()

                        if (F.isLogin()) {
                            // 登录状态：优先把数据保存给接口；保存成功再更新本地
                            model.isShowLoading = true
                            // The loading flag is set before launching, so the dialog appears at
                            // once and stays up until the request finishes.
                            coroutineScope.launch {
                                // Weights are sent as toString of the kilogram Double, for example
                                // 72.5 becomes "72.5", together with the userId.
                                val param = JSONObject().apply {
                                    put("userId", F.user.userId)
                                    put("initialWeight", finalInitWeight.toString())
                                    put("targetWeight", finalTargetWeight.toString())
                                }

                                // The block turns every outcome into an ApiResponse instead of
                                // throwing, except for cancellation. The local update below runs
                                // only when apiRequest returns a non-null result.
                                val result = model.apiRequest {
                                    try {
                                        val response = NetKits.create(GLService::class.java).editUser(param)
                                        // A 200 response becomes Ok with the returned data. When
                                        // data is null, EmptyResult is created by reflection,
                                        // which needs a no-argument constructor.
                                        when (response.code) {
                                            200 -> ApiResponse.Ok<EmptyResult>(
                                                response.data ?: EmptyResult::class.java.newInstance(),
                                                response.msg
                                            )

                                            // Besides returning a BizError like any other code,
                                            // these two codes also clear the local login through
                                            // UserStore.localLogout.
                                            1103, 14033 -> {
                                                // 登录失效：退出本地登录
                                                UserStore.localLogout()
                                                ApiResponse.BizError<EmptyResult>(response.code, response.msg)
                                            }

                                            else -> ApiResponse.BizError<EmptyResult>(response.code, response.msg)
                                        }
                                    } catch (e: Exception) {
                                        // Rethrowing keeps coroutine cancellation working instead
                                        // of reporting it as an OtherError.
                                        if (e is CancellationException) throw e
                                        // HttpException supplies the HTTP status as the code. Any
                                        // other exception, such as a network failure, is reported
                                        // with code 0.
                                        if (e is HttpException) {
                                            ApiResponse.OtherError<EmptyResult>(e.code(), e)
                                        } else {
                                            ApiResponse.OtherError<EmptyResult>(0, e)
                                        }
                                    }
                                }

                                // 返回成功，则更新本地 targetWeight initWeight 数据
                                if (result != null) {
                                    //刷新UI显示
                                    model.initWeight = finalInitWeight
                                    // The model, the stored user copy (weights as strings) and the
                                    // callback all receive the same kilogram values, in that
                                    // order.
                                    model.targetWeight = finalTargetWeight

                                    //更新用户
                                    UserStore.updateLocalUser(UserStore.user.copy(initialWeight = finalInitWeight.toString(), targetWeight = finalTargetWeight.toString()))
                                    // The callback runs only after the local state already holds
                                    // the new targets.
                                    onTargetSet(finalInitWeight, finalTargetWeight)
                                }

                                // Cleared after success and failure alike, so the dialog hides
                                // either way; it is skipped only if the coroutine is cancelled
                                // first.
                                model.isShowLoading = false
                            }
                        } else {
                            // 未登录：直接保存到本地
                            model.initWeight = finalInitWeight
                            // When not signed in, the same three updates run synchronously, with
                            // no request and no loading dialog.
                            model.targetWeight = finalTargetWeight
                            UserStore.updateLocalUser(UserStore.user.copy(initialWeight = finalInitWeight.toString(), targetWeight = finalTargetWeight.toString()))
                            onTargetSet(finalInitWeight, finalTargetWeight)
                        }
                    }
                )
            }
        )

        Spacer(modifier = Modifier.height(25.dp))

        Row(
            modifier = Modifier.padding(start = 20.dp, end = 20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The initial field asks for focus when first composed. Its shake modifier reads the
            // flag set by validation and clears it through the callback.
            WeightInput(
                modifier = Modifier
                    .weight(1f)
                    .shake(initWeightShakeState.value, { initWeightShakeState.value = false }),
                label = stringResource(R.string.initial_weight),
                value = initWeight.value,
                isDefaultFocus = true,
                onValueChange = {
                    initWeight.value = it
                }
            )
            Spacer(modifier = Modifier.width(10.dp))
            // The target field does not take default focus, so focus starts on the initial weight.
            WeightInput(
                modifier = Modifier
                    .weight(1f)
                    .shake(targetWeightShakeState.value, { targetWeightShakeState.value = false }),
                label = stringResource(R.string.target_weight),
                value = targetWeight.value,
                onValueChange = {
                    targetWeight.value = it
                }
            )
        }

        Spacer(modifier = Modifier.height(50.dp))

        // 提交保存弹窗
        LoadingDialog(
            model.isShowLoading,
            stringResource(R.string.saving)
        ) {
            // Dismissing the dialog only clears the flag. The request coroutine keeps running and
            // clears it again when it ends.
            model.isShowLoading = false
        }
    }
}

/**
 * A single numeric field with a label and a unit overlay. It accepts only text matching the regex
 * for the current decimalType and reports accepted text through onValueChange.
 */
@Composable
private fun WeightInput(
    modifier: Modifier = Modifier,
    label: String = "",
    value: String,
    isDefaultFocus: Boolean = false,
    onValueChange: (String) -> Unit
) {
    val appConfig = if (LocalInspectionMode.current) {
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }

    val focusRequester = remember { FocusRequester() }
    // The text state is seeded from value once, with the cursor at the end. After that the field
    // owns its text, and later changes to the value parameter are not copied in.
    val textState = remember { mutableStateOf(TextFieldValue(value, selection = TextRange(value.length))) }

    // The Unit key makes this run once each time the field enters composition.
    LaunchedEffect(Unit) {
        if (isDefaultFocus) {
            focusRequester.requestFocus()
        }
    }

    val placeHolder = if (appConfig.decimalType == DecimalType.ONE) "0.0" else "0.00"
    // At most four integer digits are allowed. With ONE, "1234.5" matches, while "12345" and
    // "12.34" are rejected; the two-decimal pattern also accepts "12.34". A lone "." arrives here
    // as "0.", which matches.
    val inputRegex = if (appConfig.decimalType == DecimalType.ONE) Regex("^\\d{0,4}(?:\\.\\d{0,1})?$") else Regex("^\\d{0,4}(?:\\.\\d{0,2})?$")

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = colorResource(R.color.gl_black_60),
            fontSize = 13.sp,
            fontWeight = FontWeight.W500
        )
        Spacer(modifier = Modifier.height(8.dp))
        Box {
            OutlinedTextField(
                value = textState.value,
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .shadow(
                        shape = RoundedCornerShape(80.dp),
                        elevation = 4.dp,
                        ambientColor = Color.Black.copy(alpha = 0.2f),
                        spotColor = Color.Black.copy(alpha = 0.2f)
                    )
                    .background(Color.White, shape = RoundedCornerShape(80.dp))
                ,
                onValueChange = {
                    if (it.text.isEmpty()) {
                        // Clearing the field is always accepted, and the parent receives an empty
                        // string, which validation treats as missing.
                        textState.value = it
                        onValueChange(it.text)
                    } else {
                        // A leading dot is prefixed with 0 for both matching and reporting. For
                        // example, ".5" is checked and sent up as "0.5", while the field itself
                        // keeps ".5".
                        val text = if (it.text.startsWith(".")) {
                            "0${it.text}"
                        } else {
                            it.text
                        }

                        // 以 . 开头时补 0；整数最多 4 位，小数位数按 decimalType 限制
                        if (inputRegex.matches(text)) {
                            // An accepted edit keeps the cursor at the end. A rejected edit leaves
                            // textState unchanged, so the keystroke is simply dropped.
                            textState.value = it.copy(selection = TextRange(it.text.length))
                            onValueChange(text)
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done,
                    keyboardType = KeyboardType.Decimal
                ),
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = fontRoundedMedium,
                    textAlign = TextAlign.Center
                ),
                placeholder = {
                    Text(
                        text = placeHolder,
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle(
                            color = colorResource(R.color.gl_black_40),
                            fontSize = 19.sp,
                            fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center
                        )
                    )
                },
                shape = RoundedCornerShape(80.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colorResource(R.color.gl_orange),
                    unfocusedBorderColor = Color.Transparent,
                    cursorColor = colorResource(R.color.gl_orange)
                ),
            )
            // The unit text is aligned to the end of the Box, so it sits over the right edge of
            // the text field.
            GLWeightUnitText(
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 13.dp),
                color = colorResource(R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
            )
        }
    }
}

@Preview
@Composable
fun SetTargetDialogPreview() {
    // The preview builds its own MoreViewModel and passes it in, so no activity-scoped viewModel
    // lookup is needed.
    val model = MoreViewModel(true)
    SetTargetDialog(model = model, onClose = {}, onTargetSet = { _, _ ->})
}
