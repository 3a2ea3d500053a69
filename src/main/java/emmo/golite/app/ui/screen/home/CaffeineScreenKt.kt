/*
 * Renders a caffeine-entry sheet where the user picks a time and enters a milligram amount, either
 * typed or taken from preset chips. The composable keeps the date, the typed text and a shake flag
 * in remembered state, and exposes the date through the controller's setDate and getDate lambdas
 * so a time chosen elsewhere can flow back in. Typed text is cleaned on every change and checked
 * again when the add button is tapped, then passed with the current date to onChooseValue; input
 * that fails the check sets the shake flag instead. A reference link opens a global bottom sheet
 * and hides the keyboard while the sheet is open.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun CustomCaffeineDialog(
    date: Long = System.currentTimeMillis(),
    controller: CaffeineDialogController,
    onClose: () -> Unit,
    onChooseTime: (Long) -> Unit,
    onChooseValue: (Int, Long) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // Starts empty with the cursor at 0, so the placeholder "0" shows until the user types.
    val valueState = remember { mutableStateOf(TextFieldValue("", selection = androidx.compose.ui.text.TextRange(0))) }
    // Seeded from date only on the first composition. Because remember has no key, a later change
    // to the date argument does not reset it; later updates arrive only through
    // controller.setDate.
    val dateState = remember { mutableStateOf(date) }
    val shakeState = remember { mutableStateOf(false) }
    val kbController = LocalSoftwareKeyboardController.current

    // Both lambdas are reassigned on every recomposition and always close over the same remembered
    // dateState. Outside code therefore reads and writes the live date shown in the title.
    controller.setDate = { dateValue ->
        dateState.value = dateValue
    }
    controller.getDate = { dateState.value }

    // Runs once when the dialog enters composition, after the text field's focusRequester modifier
    // is attached, so the amount field takes focus as soon as the sheet opens.
    DisposableEffect(Unit) {
        focusRequester.requestFocus()
        onDispose { }
    }
    // imePadding and navigationBarsPadding lift the whole column above the soft keyboard and the
    // navigation bar, keeping the field and chips visible while typing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(top = 20.dp)
            .imePadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Closing hides the keyboard before calling onClose, so the keyboard does not stay open
        // after the sheet is gone.
        GLTitleBar(
            style = BackIconStyle.Close,
            onBack = {
                kbController?.hide()
                onClose()
            },
            customCenter = {
                Row(
                    modifier = Modifier.glScaleClick {
                        // The current date is handed to onChooseTime. A new value can come back
                        // through controller.setDate, which updates dateState and the title text.
                        kbController?.hide()
                        onChooseTime(dateState.value)
                    },
                    verticalAlignment = Alignment.CenterVertically,


                ) {
                    Text(
                        GLDateUtils.formatTimestampRelative(dateState.value),
                        color = colorResource(R.color.gl_black),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600

                    )
                    GLResImage(
                        resId = R.mipmap.ic_down,

                    )
                }
            },
            customRight = {
                GLScaleImageButton(
                    R.mipmap.ic_add,
                    modifier = Modifier
                        .width(45.dp)
                        .height(40.dp),
                ) {
                    // Strips any "mg" suffix and whitespace before validating. The field's own
                    // filter already allows only digits, so in practice this guards the empty
                    // case.
                    val v =
                        valueState.value.text.trim().replace("mg", "", ignoreCase = true).trim()
                    // 仅检查非负整数
                    val ok = Regex("^\\d+$").matches(v)
                    if (ok) {
                        // Because the text is at most three digits, toIntOrNull succeeds here. The
                        // ?: 0 fallback is not reached for values the field can hold.
                        onChooseValue(v.toIntOrNull() ?: 0, dateState.value)
                        // Only the amount is cleared after a successful add. dateState keeps its
                        // value, so several amounts can be added at the same time.
                        valueState.value = TextFieldValue("")
                    } else {
                        // Setting the flag starts the shake on the Box below. onAnimationEnd sets
                        // it back to false, so a later invalid tap changes the trigger again.
                        shakeState.value = true
                    }
                }
            },

        )
        Spacer(Modifier.height(20.dp))
        // The Box stacks the fixed "mg" label over the text field and carries the shake modifier,
        // so the field and its label move together.
        Box(
            modifier = Modifier.shake(
                trigger = shakeState.value,
                onAnimationEnd = { shakeState.value = false }
            ),
            contentAlignment = Alignment.TopStart
        ) {


            OutlinedTextField(
                value = valueState.value,
                onValueChange = { new ->
                    // 仅保留数字，去掉前导零，最多保留 3 位
                    val digitsOnly = new.text.filter { it.isDigit() }.take(4)
                    val sanitized = when {
                        // For "00", the third branch trims to an empty string and ifEmpty returns
                        // "0", so the field never shows more than one zero.
                        digitsOnly.isEmpty() -> ""
                        digitsOnly == "0" -> "0"
                        digitsOnly.startsWith("0") -> digitsOnly.trimStart('0').ifEmpty { "0" }
                        else -> digitsOnly
                    }.take(3)
                    valueState.value = TextFieldValue(sanitized, selection = androidx.compose.ui.text.TextRange(sanitized.length))
                },

                modifier = Modifier
                    .focusRequester(focusRequester)
                    .shadow(
                        4.dp,
                        shape = RoundedCornerShape(80.dp),
                        ambientColor = Color.Black.copy(alpha = 0.2f),
                        spotColor = Color.Black.copy(alpha = 0.2f)
                    )
                    .width(180.dp)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(80.dp)
                    ),
                textStyle = TextStyle(
                    fontSize = 21.sp,
                    color = Color.Black,
                    fontWeight = FontWeight.W700,
                    textAlign = TextAlign.Center,
                ),

                placeholder = {
                    Text("0", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
                },
                shape = RoundedCornerShape(80.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colorResource(R.color.gl_orange),
                    unfocusedBorderColor = Color.Transparent,
                    cursorColor = colorResource(R.color.gl_orange),
                ),

                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                )
            )
            // The label sits at the centre-end of the Box over the field. It is not part of the
            // text value, so the field holds digits only.
            Text(
                color = colorResource(R.color.gl_black_60),
                text = "mg",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 13.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500

            )

        }
        Spacer(Modifier.height(20.dp))
        // Each option is turned into a label with an "mg" suffix for display, and the suffix is
        // stripped again when a chip is tapped.
        val caffeineOptions = loadCaffeineRecordOptions().map { "${it}mg" }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Absolute.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {

            // Tapping a chip records its amount right away with the current date, without touching
            // the typed field or running the regex check.
            caffeineOptions.forEach { preset ->
                GLScaleClickable(
                    modifier = Modifier.height(40.dp),
                    onClick = {
                        kbController?.hide()
                        val clean = preset.replace("mg", "", ignoreCase = true)
                        clean.toIntOrNull()?.let { onChooseValue(it,dateState.value ) }
                    }
                ) {
                    Box(
                        modifier=Modifier
                            .fillMaxHeight()
                            .defaultMinSize(minWidth = 50.dp)
                            .background(

                                color = GLColor.coffee,
                                shape = RoundedCornerShape(20.dp)
                            ),
                        contentAlignment = Alignment.TopStart

                    )
                    {
                        Text(
                            preset,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(horizontal = 10.dp),
                            color = Color.White,
                            fontFamily = fontRoundedHeavy,

                            )

                    }


                }

            }


        }
        Spacer(Modifier.height(16.dp))
        // The keyboard is hidden while the reference sheet is open. Every close path shows it
        // again: the sheet's dismiss callback, confirm, and close.
        GLScaleClickable(
            onClick = {
                kbController?.hide()
                var dialogItem: GlobalDialogItem? = null
                dialogItem = GlobalDialog.show { visible ->
                    CustomBottomSheet(
                        visible,
                        {
                            GlobalDialog.dismiss(dialogItem)
                            kbController?.show()
                        }
                    ) {
                        BottomConfirmDialog(
                            title = stringResource(R.string.caffeine_reference_title),
                            message = stringResource(R.string.caffeine_reference_content),
                            noText = null,
                            textAlign = TextAlign.Start,
                            yesText = stringResource(R.string.got_it),
                            onConfirm = {
                                GlobalDialog.dismiss(dialogItem)
                                kbController?.show()
                            },
                            onClose = {
                                GlobalDialog.dismiss(dialogItem)
                                kbController?.show()
                            }
                        )
                    }
                }
            }
        ) {
            Text(
                stringResource(R.string.caffeine_reference_title),
                color = colorResource(R.color.gl_black_60),
                fontSize = 14.sp
            )
        }
        // Bottom spacing sits inside the padded column, so it adds to the navigation bar and
        // keyboard insets.
        Spacer(Modifier.height(24.dp))
    }

}
