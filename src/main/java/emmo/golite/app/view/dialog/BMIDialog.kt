/*
 * Lays out a full-width vertical panel that shows a BMI value, its category description, an
 * indicator bar and a block of standard text, with two controls that close it. BMIUtils.getBMIType
 * classifies the value once, and that single type feeds both getColor and getDes, so the number's
 * colour and the description below it always agree. The composable keeps no state of its own: the
 * caller owns dismissal through onClose, which both the title bar's close icon and the bottom
 * image button invoke.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.BMIUtils
import emmo.golite.app.view.BMIIndicator
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLScaleImageButton
import emmo.golite.app.view.GLTitleBar

@Composable
fun BMIDialog(bmi: Double, onClose: () -> Unit) {

    LocalInspectionMode.current

    // Computed on each composition from the current bmi and reused for the number's colour and the
    // description text.
    val bmiType = BMIUtils.getBMIType(bmi)
    Column(
        Modifier
            .fillMaxWidth()
            .background(GLColor.bg_0d7)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // The Close style only changes the icon, and its onBack handler forwards straight to
        // onClose.
        GLTitleBar(title = stringResource(id = R.string.my_bmi), style = BackIconStyle.Close, onBack = {
            onClose()
        })
        Spacer(modifier = Modifier.height(20.dp))
        // Kotlin's Double.toString is used with no formatting or rounding, so 18.5 shows "18.5"
        // and 22.0 shows "22.0". Any rounding has to happen before the value is passed in.
        Text(
            text = bmi.toString(),
            color = BMIUtils.getColor(bmiType),
            fontSize = 25.sp,
            fontWeight = FontWeight.W600,
            fontFamily = fontRoundedMedium
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = BMIUtils.getDes(bmiType),
            color = colorResource(id = R.color.gl_black),
            fontSize = 18.sp,
            fontWeight = FontWeight.W600
        )
        Spacer(modifier = Modifier.height(25.dp))
        // The indicator gets the raw value rather than bmiType, so it positions itself from the
        // number directly.
        BMIIndicator(bmi,Modifier.padding(horizontal = 20.dp))
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(id = R.string.bmi_standard),
            color = colorResource(id = R.color.gl_black),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = stringResource(id = R.string.bmi_standard_text),
            color = colorResource(id = R.color.gl_black_50),
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )
        Spacer(modifier = Modifier.height(20.dp))
        // This button ends the dialog through onClose, the same as the title bar's close icon.
        GLScaleImageButton(
            R.mipmap.ic_add, Modifier
                .width(65.dp)
                .height(57.5.dp),
            onClick = {
                onClose()
            }
        )

        Spacer(modifier = Modifier.height(20.dp))
    }
}

@Preview(showBackground = true)
@Composable
fun BMIDialogPreview() {
    // Fixed sample value used only to render the layout in the IDE preview.
    BMIDialog(bmi = 18.5, onClose = {})
}
