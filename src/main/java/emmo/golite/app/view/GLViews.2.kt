package emmo.golite.app.view

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.WeightUnit
import emmo.golite.app.entity.AppConfig
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.glDecimal
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.ui.LocalAppConfig

/**
 * Shows a weight given in kilograms, converted by kg2Unit and rounded by glDecimal before it is
 * rendered.
 */
@Composable
fun GLWeightText(
    kg: Double,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    style: TextStyle = TextStyle.Default,
) {
    val appConfig: AppConfig = LocalAppConfig.current
    // Drop trailing zeros after the decimal point, e.g. "60.0" -> "60"
    Text(
        text = "([.]0+)$".toRegex().replace(glDecimal(kg2Unit(kg)).toString(), ""),
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        style = style
    )
}

@Composable
fun GLWeightUnitText(
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    fontFamily: FontFamily? = null,
    style: TextStyle = TextStyle.Default,
) {
    // Previews read previewAppConfig instead of the composition local.
    val appConfig: AppConfig = if(LocalInspectionMode.current)  AppConfigProvider.previewAppConfig else  LocalAppConfig.current
    // This when is used as a value, so adding a WeightUnit entry requires a matching label here.
    val unit: String = when (appConfig.weightUnit) {
        WeightUnit.KG -> stringResource(id = R.string.kilogram_unit)
        WeightUnit.POUND -> stringResource(id = R.string.pound_unit)
        WeightUnit.JIN -> stringResource(id = R.string.jin_unit)
        WeightUnit.STONE -> stringResource(id = R.string.stone_unit)
    }
    Text(
        text = unit,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        style = style
    )
}

@Composable
fun AnimatedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle(fontSize = 20.sp),
    duration: Int = 2600,
) {
    // animateContentSize animates the row's size whenever the text length changes.
    Row(
        modifier = modifier.animateContentSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // Each character is its own Text, laid out left to right.
        text.forEachIndexed { index, char ->
            Text(
                text = char.toString(),
                style = style
            )
        }
    }
}
