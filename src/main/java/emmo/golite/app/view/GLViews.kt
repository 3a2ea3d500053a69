package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.utils.GLUtil
import emmo.golite.base.view.segment.SegmentedControlItem
import emmo.golite.base.view.segment.SegmentedControlPropertiesDefault
import emmo.golite.base.view.segment.ShortSegmentedControl

@Composable
fun GLSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Both states have transparent borders, so only the track colour shows which state is on.
    val switchColor = SwitchDefaults.colors(
        checkedThumbColor = Color.White,
        checkedTrackColor = Color(0xFFFCAA43),
        checkedBorderColor = Color.Transparent,
        uncheckedThumbColor = Color.White,
        uncheckedTrackColor = Color(0xFFE9E9EA),
        uncheckedBorderColor = Color.Transparent,
    )
    // The vibration and sound play on every toggle, before the caller's callback runs. The checked
    // state still comes only from the caller's checked value.
    Switch(
        checked = checked,
        onCheckedChange = {
            GLUtil.vibratorAndSound(F.app)
            onCheckedChange(it)
        },
        modifier = Modifier.scale(0.85f),
        // A non-null thumb content keeps the thumb at full size in both states
        thumbContent = {},
        colors = switchColor
    )
}

/**
 * isWhite comes before the colour parameters because their default values read it. Passing
 * explicit colours overrides both themes.
 */
@Composable
fun GLSegmented(
    items: List<String>,
    selectedIndex: Int,
    isWhite: Boolean = false,
    unselectedBgColor: Color = if (isWhite) Color(0xFF232323) else Color(0xFFF5F5F5),
    selectedBgColor: Color = if (isWhite) Color(0xFF393A3C) else Color.White,
    onSelected: (Int) -> Unit
) {
    // Every tap plays the vibration and sound before onSelected gets the index. selectedBgColor is
    // passed as the slider's RTL colour.
    ShortSegmentedControl(
        items = items.map { SegmentedControlItem(it) },
        selectedIndex = selectedIndex,
        properties = SegmentedControlPropertiesDefault.values().copy(
            unSelectedItemColor = unselectedBgColor,
            sliderPadding = 2.5.dp,
            height = 30.dp,
            sliderColor = if (isWhite) Color.Transparent else Color(0x4D000000),
            sliderInRTLColor = selectedBgColor,
            sliderHeight = 30.dp,
            cornerRadius = 9.dp,
            fontSize = 13.sp,
            fontWeight = FontWeight.W700,
            textSelectedColor = if (isWhite) Color.White else colorResource(R.color.gl_black),
            textDeselectedColor = if (isWhite) Color.White.copy(alpha = 0.3f) else Color(0xFFA0ACB6),
        ),
        onItemSelection = {
            GLUtil.vibratorAndSound(F.app)
            onSelected(it)
        },
    )
}

/**
 * The input and placeholder are both centred on a single line. The suffix slot always gets a Text,
 * even when suffix is empty.
 */
@Composable
fun GLOutlinedTextField(
    text: String,
    placeholder: String = "",
    suffix: String = "",
    textColor: Color = colorResource(R.color.gl_black),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    backgroundColor: Color = Color.White,
    elevated: Boolean = true,
    modifier: Modifier = Modifier,
    onTextChange: (String) -> Unit,
) {
    // Corner radii are clamped to half the shorter side, so Int.MAX_VALUE.dp turns any size into a
    // pill. The shadow, background, border and text field all share this one shape.
    val shape = RoundedCornerShape(Int.MAX_VALUE.dp)
    // The caller's modifier goes first, so its size and padding wrap the shadow. The background
    // comes after the shadow so it fills the same pill above it. With elevated false, only the
    // background is added.
    OutlinedTextField(
        value = text,
        onValueChange = { onTextChange(it) },
        modifier = modifier.then(if (elevated) Modifier.shadow(
            elevation = 4.dp,
            shape = shape,
            spotColor = Color.Black.copy(alpha = 0.2f),
            ambientColor = Color.Black.copy(alpha = 0.2f),
        ) else Modifier).background(backgroundColor, shape),
        textStyle = TextStyle(
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
        ),
        placeholder = {
            Text(
                text = placeholder,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    fontSize = 15.sp,
                    color = colorResource(R.color.gl_black_30),
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center,
                ),
            )
        },
        suffix = {
            Text(
                text = suffix,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = colorResource(R.color.gl_black_40),
                fontFamily = fontRoundedMedium,
            )
        },
        singleLine = true,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = colorResource(R.color.gl_orange),
            focusedBorderColor = colorResource(R.color.gl_orange),
            unfocusedBorderColor = Color.Transparent
        ),
        keyboardOptions = keyboardOptions,
    )
}
