/*
 * Lays out a form for entering one circumference measurement, made of a date, a body part and a
 * value in centimetres, and saves it as a CircumferenceRecord. The three inputs live in remembered
 * Compose state, seeded from an existing record or else from the date and part arguments. The
 * controller's getter and setter lambdas are pointed at the date and part state, so code holding
 * the controller can read or replace them. Tapping the date or the part hides the keyboard and
 * reports the current value through onChooseTime or onChoosePart. The add button validates the
 * typed value, stores the record and closes, and a failed save shakes the field.
 */
package emmo.golite.app.view.dialog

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.constant.CircumferencePart
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.extensions.shake
import emmo.golite.app.ui.screen.home.displayValue
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack50
import emmo.golite.app.utils.GLDateUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.base.extensions.toYmd

/**
 * When record is given, it overrides date and part and pre-fills the value, and its id is reused
 * on save; without it the id passed is 0.
 */
@Composable
fun CircumferenceDialog(
    date: Long = System.currentTimeMillis(),
    part: CircumferencePart,
    record: CircumferenceRecord? = null,
    controller: CircumferenceDialogController,
    onClose: () -> Unit,
    onChooseTime: (Long) -> Unit,
    onChoosePart: (CircumferencePart) -> Unit
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    // These states are keyed on record only, so a new record resets all three. Later changes to
    // the date or part arguments alone do not reach the form.
    val dateState = remember(record) { mutableStateOf(record?.date ?: date) }
    val partState = remember(record) { mutableStateOf(record?.partEnum ?: part) }
    // The value is kept as raw text so that partial input such as "12." can be shown while typing;
    // it is parsed to a Double only on save.
    val valueState = remember(record) { mutableStateOf(record?.displayValue ?: "") }
    // This flag is true while a shake is pending; the add button raises it and the shake
    // modifier's end callback lowers it.
    val shakeState = remember { mutableStateOf(false) }
    // These assignments run on every recomposition and replace the controller's lambdas each time,
    // always pointing them at the current remembered state, so a setDate call from outside redraws
    // the date shown in the title.
    controller.setDate = { dateState.value = it }
    controller.getDate = { dateState.value }
    controller.setPart = {
        partState.value = it
    }
    controller.getPart = {
        partState.value
    }

    // Keying on Unit runs this once when the dialog enters composition, after the focusRequester
    // has been attached to the value field below.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // imePadding keeps the content above the on-screen keyboard, which is expected to be open
    // because the value field takes focus at once.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg)
            .padding(top = 20.dp)
            .imePadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // title bar
        GLTitleBar(
            style = BackIconStyle.Close,
            onBack = {
                keyboard?.hide()
                onClose()
            },
            customCenter = {
                Row(
                    modifier = Modifier.glScaleClick {
                        // The keyboard is hidden before handing control to the date chooser; the
                        // same happens before closing and before choosing a part.
                        keyboard?.hide()
                        onChooseTime(dateState.value)
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = GLDateUtils.formatTimestampRelative(dateState.value),
                        color = colorResource(id = R.color.gl_black),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600
                    )
                    GLResImage(R.mipmap.ic_down)
                }
            },
            customRight = {
                GLScaleImageButton(
                    iconRes = R.mipmap.ic_add,
                    modifier = Modifier
                        .width(45.dp)
                        .height(40.dp),
                    onClick = {
                        if (valueState.value.isEmpty() || valueState.value.toDoubleOrNull() == null) {
                            // Setting the flag does not save anything; the early return leaves the
                            // dialog open with the entered text unchanged.
                            shakeState.value = true
                            return@GLScaleImageButton
                        }

                        CircumferenceRecord.addOrUpdate(
                            CircumferenceRecord(
                                id = record?.id ?: 0,
                                date = dateState.value,
                                ymd = dateState.value.toYmd(),
                                part = partState.value.name.lowercase(),
                                valueCM = valueState.value.toDouble(),
                            )
                        )

                        onClose()
                    }
                )
            }
        )

        Spacer(modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = GLDimens.pageMargin),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            //type
            Column(
                modifier = Modifier.weight(1.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The part selector takes 1.5 of the 2.5 total weight, and the value column takes
                // the remaining 1.
                Title(title = stringResource(id = R.string.circumference_type))
                Spacer(modifier = Modifier.height(10.dp))
                // The shadow uses an effectively unbounded corner radius and the background uses
                // 56.dp on a 56.dp-high row, and both clamp to a full pill shape. Padding comes
                // last so that it sits inside the white background.
                Row(
                    modifier = Modifier
                        .height(56.dp)
                        .fillMaxWidth()
                        .glScaleClick {
                            keyboard?.hide()
                            onChoosePart(partState.value)
                        }
                        .shadow(
                            elevation = 4.dp,
                            shape = RoundedCornerShape(Int.MAX_VALUE.dp),
                            spotColor = Color.Black.copy(alpha = 0.2f),
                            ambientColor = Color.Black.copy(alpha = 0.2f),
                        )
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(56.dp)
                        )
                        .padding(start = 15.dp, end = 15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The icon, title and description below all read partState, so a setPart
                        // call through the controller updates them together.
                        GLResImage(
                            partState.value.iconRes,
                            modifier = Modifier.size(40.dp),
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = stringResource(id = partState.value.titleRes),
                            color = colorGLBlack,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    GLResImage(
                        R.mipmap.ic_more_arrow,
                        color = Color(0xFFDEDEDE)
                    )
                }
            }

            Spacer(modifier = Modifier.width(15.dp))

            //value
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Title(stringResource(id = R.string.circumference_value))
                Spacer(modifier = Modifier.height(10.dp))
                GLOutlinedTextField(
                    text = valueState.value,
                    placeholder = "00.00",
                    suffix = stringResource(id = R.string.centimeter),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Decimal
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .shake(shakeState.value, {
                            // Resetting to false matters because Compose state ignores writes of
                            // an equal value, so the next invalid tap must change false to true to
                            // shake again.
                            shakeState.value = false
                        }),
                    onTextChange = {
                        if (it.isEmpty()) {
                            // Clearing the field is always allowed, and an empty value is then
                            // rejected on save.
                            valueState.value = it
                        } else {
                            // at most two decimals and below 999
                            val regex = Regex("^\\d*(\\.\\d{0,2})?$")
                            // The regex admits only digits with an optional dot and at most two
                            // decimals, for example "12.34" or ".", but not "12.345" or "1,5".
                            val value = it.toDoubleOrNull()
                            val conditionA = value != null && value < 999.0
                            // A trailing dot is accepted even when the text does not parse. For
                            // example "." gives null here and still passes, while the save check
                            // later rejects it.
                            val conditionB = it.endsWith(".")
                            // The last clause blocks "999." and larger, which end with a dot and
                            // would otherwise pass through conditionB. Any text that fails is
                            // simply not stored, so the field keeps its previous value; for
                            // example "998.99" is accepted and "999" is dropped.
                            if (regex.matches(it) && (conditionA || conditionB) && (value == null || value < 999.0)) {
                                valueState.value = it
                            }
                        }
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // The description under the row follows the currently selected part.
        Text(
            text = stringResource(id = partState.value.descriptionRes),
            color = colorGLBlack50,
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            lineHeight = 16.sp
        )

        Spacer(modifier = Modifier.height(70.dp))
    }
}

// The record stores its part as the enum name in lower case (see the save above).
private val CircumferenceRecord.partEnum: CircumferencePart
    get() = CircumferencePart.valueOf(part.uppercase())

/**
 * Title draws the small grey label placed above each of the two input columns.
 */
@Composable
private fun Title(title: String) {
    Text(
        text = title,
        color = Color(0xFFA5ADB3),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}

@Preview
@Composable
fun CircumferenceDialogPreview() {
    val date = System.currentTimeMillis()
    val part = CircumferencePart.CHEST
    // The preview passes no record, so the form starts with the current time, CHEST and an empty
    // value.
    val controller = CircumferenceDialogController()

    CircumferenceDialog(
        date = date,
        part = part,
        controller = controller,
        onClose = {},
        onChooseTime = {},
        onChoosePart = {},
    )
}
