/*
 * Collects the user's initial and target weight during the guide flow, stores both in kilograms
 * and moves on to the Go screen. SetWeightScreen keeps both weights as doubles in the display
 * unit, where 0.0 means an empty field. Two WeightInput fields filter the typed text and report it
 * back as strings. The next button and the target field's keyboard Next both run validation, and
 * next() saves and navigates only when both values pass. Boolean flags link the parts: one moves
 * focus from the first field to the second, and two others make a field shake to mark a failed
 * check.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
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
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.Text
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.DecimalType
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.isValidWeight
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toKg
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.LocalAppConfig
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLWeightUnitText
import emmo.golite.app.view.GlobalTopToast

@Composable
fun SetWeightScreen() {
    // In preview inspection mode a locally remembered controller is used instead of the one
    // provided through LocalNavController.
    val navController = if (LocalInspectionMode.current) {
        rememberNavController()
    } else {
        LocalNavController.current
    }
    // Starts from the stored kilogram value converted into the display unit; a result of 0.0 is
    // treated everywhere on this screen as an empty field.
    val initWeight = remember {
        mutableStateOf(F.user.safeUserInitialWeight().kg2Unit())
    }
    val targetWeight = remember {
        mutableStateOf(F.user.safeUserTargetWeight().kg2Unit())
    }
    // Set when the initial weight input hands focus on to the target weight input
    val targetWeightFocus = remember {
        mutableStateOf(false)
    }
    // Setting one of these error flags to true makes that field shake; the shake callback sets it
    // back to false so that a later failed check can trigger it again.
    val initWeightEmptyError = remember {
        mutableStateOf(false)
    }
    val targetWeightEmptyError = remember {
        mutableStateOf(false)
    }

    // Can be null, which is why next() hides the keyboard through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val density = LocalDensity.current

    Box(modifier = Modifier.fillMaxSize()) {
        GLBackground(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
            ) {
                GLTitleBar(onBack = { navController.popBackStack() }, customCenter = SetWeightScreenComposableSingletons.progressLogo)
                // The weight of 1f lets this column take the free height, which pushes the next
                // button and the privacy text to the bottom.
                Column(
                    modifier = Modifier
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(40.dp))
                    Text(
                        text = stringResource(id = R.string.your_initial_weight),
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(25.dp))

                    WeightInput(
                        modifier = Modifier
                            .width(220.dp)
                            .shake(initWeightEmptyError.value, {
                                initWeightEmptyError.value = false
                            })
                            .onFocusChanged {
                                // Resetting the flag when the first field regains focus means the
                                // next keyboard Next on it changes the flag from false to true
                                // again, so the LaunchedEffect inside the target WeightInput runs
                                // once more.
                                if (it.hasFocus) {
                                    targetWeightFocus.value = false
                                }
                            },
                        value = if (initWeight.value == 0.0) "" else initWeight.value.glDecimalString(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(onNext = {
                            targetWeightFocus.value = true
                        })
                    ) {
                        // WeightInput reports "0" for a cleared field, so clearing the text stores
                        // 0.0, the empty marker the checks look for.
                        initWeight.value = it.toDouble()
                    }

                    Spacer(modifier = Modifier.height(38.dp))

                    Text(
                        text = stringResource(id = R.string.your_target_weight),
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(26.dp))

                    WeightInput(
                        modifier = Modifier
                            .width(220.dp)
                            .shake(targetWeightEmptyError.value, {
                                targetWeightEmptyError.value = false
                            }),
                        value = if (targetWeight.value == 0.0) "" else targetWeight.value.glDecimalString(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(onNext = {
                            next(
                                initWeight.value,
                                targetWeight.value,
                                navController,
                                keyboardController,
                                { initWeightEmptyError.value = true },
                                { targetWeightEmptyError.value = true },
                            )
                        }),
                        isDefaultFocus = targetWeightFocus.value
                    ) {
                        // A cleared field arrives here as "0" in the same way, so it becomes 0.0.
                        targetWeight.value = it.toDouble()
                    }
                }

                // Repeats the checks in next(): the two empty checks come first, then the two
                // range checks. For example, with an empty initial weight and an out-of-range
                // target, only the initial field shakes and no toast appears.
                GLResImage(
                    R.mipmap.ic_next,
                    Modifier
                        .padding(bottom = 15.dp)
                        .size(60.dp)
                        .glScaleClick {
                            if (initWeight.value == 0.0) {
                                initWeightEmptyError.value = true
                                return@glScaleClick
                            }
                            if (targetWeight.value == 0.0) {
                                targetWeightEmptyError.value = true
                                return@glScaleClick
                            }
                            // The message is built once before the range checks because either
                            // failing branch shows the same text.
                            val rangeMessage = weightRangeMessage()
                            if (!initWeight.value.isValidWeight()) {
                                initWeightEmptyError.value = true
                                GlobalTopToast.showMessage(rangeMessage)
                                return@glScaleClick
                            }
                            if (!targetWeight.value.isValidWeight()) {
                                targetWeightEmptyError.value = true
                                GlobalTopToast.showMessage(rangeMessage)
                                return@glScaleClick
                            }
                            next(
                                initWeight.value,
                                targetWeight.value,
                                navController,
                                keyboardController,
                                { initWeightEmptyError.value = true },
                                { targetWeightEmptyError.value = true },
                            )
                        }
                )

                PrivacyText()

                Spacer(modifier = Modifier.height(30.dp))
            }
        }

    }
}

/**
 * Reached from the next button and straight from the target field's keyboard Next. Because of
 * that, it repeats the empty and range checks and reports only the first failing field.
 */
private fun next(
    initWeight: Double,
    targetWeight: Double,
    navController: NavController,
    keyboardController: SoftwareKeyboardController?,
    onInitEmpty: () -> Unit,
    onTargetEmpty: () -> Unit,
) {
    // The branches run in order and only the first failure is reported: 0.0 means an empty field,
    // and a non-zero value that fails isValidWeight also gets the range toast.
    if (initWeight == 0.0) {
        onInitEmpty.invoke()
    } else if (targetWeight == 0.0) {
        onTargetEmpty.invoke()
    } else if (!initWeight.isValidWeight()) {
        onInitEmpty.invoke()
        GlobalTopToast.showMessage(weightRangeMessage())
    } else if (!targetWeight.isValidWeight()) {
        onTargetEmpty.invoke()
        GlobalTopToast.showMessage(weightRangeMessage())
    } else {
        // The keyboard is hidden before navigating away, and only when every check has passed.
        keyboardController?.hide()

        // Both weights are converted back from the display unit to kilograms and stored as strings
        // on a copy of the current user.
        UserStore.updateLocalUser(
            UserStore.user.copy(
                initialWeight = initWeight.toKg().toString(),
                targetWeight = targetWeight.toKg().toString()
            )
        )
        navController.navigate(Screen.Go.route)
    }
}

/**
 * The bounds are fixed at 20 and 300 kg, converted into the display unit and formatted the same
 * way as the fields, then joined with the configured unit label in the string resource.
 */
private fun weightRangeMessage(): String = F.app.getString(
    R.string.valid_weight_range,
    20.0.kg2Unit().glDecimalString(),
    300.0.kg2Unit().glDecimalString(),
    AppConfigProvider.appConfig.weightUnit
)

@Composable
private fun WeightInput(
    modifier: Modifier = Modifier,
    value: String,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    isDefaultFocus: Boolean = false,
    change: (String) -> Unit,
) {
    // Preview mode uses previewAppConfig in place of the LocalAppConfig value.
    val appConfig = if (LocalInspectionMode.current) {
        AppConfigProvider.previewAppConfig
    } else {
        LocalAppConfig.current
    }
    val focusRequester = remember { FocusRequester() }

    // The text state is built only once, from the first value, with the caret at the end; after
    // that the shown text changes only through onValueChange.
    val inputString = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }

    // Keyed on isDefaultFocus, so focus is requested only when the flag changes to true, not on
    // every recomposition.
    LaunchedEffect(isDefaultFocus) {
        if (isDefaultFocus) {
            focusRequester.requestFocus()
        }
    }

    // The decimal setting controls both the placeholder and how many fraction digits the regex
    // below accepts.
    val placeholderText = if (appConfig.decimalType == DecimalType.ONE) "0.0" else "0.00"
    // Allows up to four integer digits and an optional point followed by at most one digit, or two
    // in the other branch. With one digit allowed, "72.5" and "72." are accepted but "72.55" and
    // "12345" are not.
    val pattern = if (appConfig.decimalType == DecimalType.ONE) {
        Regex("^\\d{0,4}(?:\\.\\d{0,1})?\$")
    } else {
        Regex("^\\d{0,4}(?:\\.\\d{0,2})?\$")
    }

    Column(
        modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier) {
            OutlinedTextField(
                value = inputString.value,
                onValueChange = { new ->
                    if (new.text.isEmpty()) {
                        // An empty field is always accepted and is reported as "0", so the screen
                        // stores 0.0 and counts the field as empty.
                        inputString.value = new
                        change.invoke("0")
                        return@OutlinedTextField
                    }
                    val s = if (new.text.startsWith(".")) "0" + new.text else new.text
                    if (pattern.matches(s)) {
                        // If the text starts with a point, it is checked and reported with a
                        // leading "0": ".5" is reported as "0.5" while the field still shows ".5".
                        // Text that does not match is dropped, so the field keeps its last valid
                        // text. The caret is always moved to the end.
                        inputString.value = new.copy(
                            selection = TextRange(new.text.length)
                        )
                        change.invoke(s)
                    }
                },
                modifier = Modifier
                    .height(63.dp)
                    .width(210.dp)
                    .focusRequester(focusRequester)
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(80.dp),
                        ambientColor = Color.Black.copy(alpha = 0.2f),
                        spotColor = Color.Black.copy(alpha = 0.2f)
                    )
                    .background(Color.White, RoundedCornerShape(80.dp)),
                placeholder = {
                    androidx.compose.material3.Text(
                        text = placeholderText,
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle(
                            color = colorResource(id = R.color.gl_black_40),
                            fontSize = 19.sp,
                            fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center,
                        )
                    )
                },
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = fontRoundedMedium,
                    textAlign = TextAlign.Center
                ),
                shape = RoundedCornerShape(80.dp),
                singleLine = true,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = colorResource(id = R.color.gl_orange),
                    focusedBorderColor = colorResource(id = R.color.gl_orange),
                    unfocusedBorderColor = Color.Transparent
                )
            )
            // The unit label sits on top of the text field at the right end of the shared Box, so
            // it stays visible while typing.
            GLWeightUnitText(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 13.dp),
                color = colorResource(id = R.color.gl_black_40),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = fontRoundedMedium
            )
        }
    }
}

/**
 * Renders the whole screen, which picks up the inspection-mode branches above for the nav
 * controller and the app config.
 */
@Preview
@Composable
fun SetWeightScreenPreview() {
    SetWeightScreen()
}
