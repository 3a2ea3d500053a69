/*
 * Shows a sheet for the body-fat percentage of the day that contains time: an estimate derived
 * from that day's weight record and the user's profile, plus a field for a custom value. The
 * field's text lives in one remembered state, which both dims the estimate lines and feeds the
 * save button. Pressing save either shows a range toast, or hides the keyboard and passes the
 * parsed number to onSave. The close icon hides the keyboard and calls onClose.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.expand.glDecimalString
import emmo.golite.app.expand.getPreferWeight
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.CalendarUtils
import emmo.golite.app.utils.GLBodyInfoUtils
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLOutlinedTextField
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GlobalTopToast

@Composable
fun BodyFatDialog(
    time: Long, onClose: () -> Unit, onSave: (Double) -> Unit
) {
    val context = LocalContext.current
    val isInEditMode = LocalInspectionMode.current
    val mUser = F.user

    // In inspection mode, used by previews, a blank WeightRecord is built instead of looking one
    // up by time. Outside it the lookup may return null, and then weight, BMI and the estimate all
    // fall back to 0.0.
    val weightRecord = if (isInEditMode) {
        WeightRecord()
    } else {
        WeightRecord.getDayRecordByTime(time)
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val weightValue = weightRecord?.getPreferWeight() ?: 0.0
    // BMI and the estimated body fat are both derived from the preferred weight, so a record with
    // no usable weight affects every figure in the summary lines.
    val bmi = if (weightRecord == null) 0.toDouble() else GLBodyInfoUtils.getBMI(weightRecord.getPreferWeight())
    val bfpValue = if (weightRecord == null) 0.toDouble() else GLBodyInfoUtils.getEstimatedBodyFat(weightRecord.getPreferWeight())
    val estimatedBpf = stringResource(id = R.string.my_body_fat_estimated)
    // Prefills the field with the record's stored bfpValue only when it is above zero, otherwise
    // with empty text. remember has no key, so this initial text is computed once while the dialog
    // stays composed and is not recalculated if time changes.
    val inputText = remember {
        mutableStateOf(
            if (weightRecord != null && weightRecord.bfpValue > 0) {
                weightRecord.bfpValue.glDecimalString()
            } else {
                ""
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .imePadding()
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        GLTitleBar(
            title = stringResource(id = R.string.my_body_fat),
            style = BackIconStyle.Close,
            onBack = {
                keyboardController?.hide()
                onClose()
            }
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Each of the three estimate lines drops to 0.3 alpha as soon as the field holds any text,
        // so a typed custom value visually takes precedence over the estimate.
        Text(
            text = estimatedBpf,
            modifier = Modifier.alpha(if (inputText.value.isNotEmpty()) 0.3f else 1.0f),
            fontSize = 14.sp,
            color = colorResource(id = R.color.gl_black),
            fontWeight = FontWeight.W600
        )
        Text(
            text = bfpValue.glDecimalString(),
            modifier = Modifier.alpha(if (inputText.value.isNotEmpty()) 0.3f else 1.0f),
            fontSize = 32.sp,
            color = Color(0xFFA0ACB6),
            fontWeight = FontWeight.Bold,
            fontFamily = fontRoundedMedium
        )
        Spacer(modifier = Modifier.height(5.dp))
        // A safeUserSex of 0 picks the male label, and any other value picks female.
        val sexText = stringResource(id = if (mUser.safeUserSex() == 0) R.string.male else R.string.female)
        val userAge = CalendarUtils.getAge(mUser.safeUserBirthday())
        // Formats to one decimal place, e.g. a BMI of 22.456 shows as "22.5".
        val bmiString = "%.1f".format(bmi)
        val weightString = "%.1f".format(weightValue)
        Text(
            text = "${mUser.height}cm · $weightString${stringResource(id = R.string.kilogram_unit)} · $userAge${stringResource(id = R.string.age_unit_sull)} · $sexText · BMI $bmiString",
            modifier = Modifier.alpha(if (inputText.value.isNotEmpty()) 0.3f else 1.0f),
            fontSize = 12.sp,
            color = colorResource(id = R.color.gl_black_40),
            fontWeight = FontWeight.W600
        )
        Spacer(modifier = Modifier.height(25.dp))
        GLOutlinedTextField(
            text = inputText.value,
            placeholder = stringResource(id = R.string.custom_body_fat),
            suffix = "%",
            modifier = Modifier.width(190.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            onTextChange = { newText ->
                // 只允许输入数字和一个小数点
                if (newText.isEmpty() || newText.matches(Regex("^\\d*\\.?\\d{0,2}$"))) {
                    // The regex accepts any run of digits, an optional dot and at most two digits
                    // after it. "23.45" and "." are kept, while "23.456" or "2a" are dropped and
                    // the previous text stays.
                    inputText.value = newText
                }
            }
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(id = R.string.body_fat_desc),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            fontSize = 12.sp,
            color = colorResource(id = R.color.gl_black_40),
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Start,
            lineHeight = 18.sp
        )
        Spacer(modifier = Modifier.height(30.dp))
        // Text that does not parse becomes 0.0. Non-empty text must parse to a value from 1.0 to
        // 60.0 inclusive: "." parses to 0.0 and "0.5" is below 1.0, so both show the range toast,
        // while "60" passes. Empty text skips the check, and 0.0 goes to onSave.
        GLScaleImageButton(
            iconRes = R.mipmap.ic_add, modifier = Modifier
                .width(65.dp)
                .height(57.5.dp), onClick = {
                val inputValue = inputText.value.toDoubleOrNull() ?: 0.toDouble()
                if (inputText.value.isNotEmpty() && (inputValue < 1.0 || inputValue > 60.0)) {
                    // Returning here leaves the keyboard open and skips onSave, so the user can
                    // correct the value in place.
                    GlobalTopToast.showMessage(loadStringRes(R.string.body_fat_range_error))
                    return@GLScaleImageButton
                }
                keyboardController?.hide()
                onSave(inputValue)
            })
        Spacer(modifier = Modifier.height(30.dp))
    }
}

@Preview(name = "Default", showBackground = true, showSystemUi = false)
@Composable
fun BodyFatDialogPreview() {
    // Renders with the current time, and inspection mode makes the dialog use a blank record
    // rather than a lookup.
    BodyFatDialog(time = System.currentTimeMillis(), onClose = {}, onSave = {})
}
