/*
 * Shows a single-column wheel picker over a list of strings, with an optional unit suffix and
 * light or dark colouring. The outer Box stacks its children in declaration order: the WheelView
 * row, then a full-size gradient overlay, then SelectorView on top. The wheel reports the chosen
 * position through onSelect as an index into valueList, not as the string itself.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.theme.colorGLDarkBg
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.base.view.wheelpicker.compose.component.SelectorView
import emmo.golite.base.view.wheelpicker.ui.theme.colorDarkTextPrimary
import emmo.golite.base.view.wheelpicker.ui.theme.colorLightTextPrimary
import emmo.golite.base.view.wheelpicker.ui.theme.darkPallet
import emmo.golite.base.view.wheelpicker.ui.theme.lightPallet
import emmo.golite.base.view.wheelview.SelectorOptions
import emmo.golite.base.view.wheelview.WheelView

/**
 * Items are read as valueList[index], so any index the wheel produces must lie within valueList;
 * initialIndex is passed straight to WheelView as its start index.
 */
@Composable
fun CommonPicker(
    valueList: List<String>,
    initialIndex: Int = 0,
    suffix: String = "",
    isDark: Boolean = false,
    onSelect: (index: Int) -> Unit,
) {

    // With IntrinsicSize.Max height, the Box takes its children's maximum intrinsic height, and
    // the fillMaxSize layers below then stretch to that same height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(if (isDark) colorGLDarkBg else GLColor.bg),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The wheel has valueList.size items, does not wrap around, and takes the Row's
            // remaining width through weight(1f); SelectorOptions' own selector is disabled,
            // leaving SelectorView as the selector layer.
            WheelView(
                Modifier.weight(1f),
                DpSize(150.dp, 34.dp),
                initialIndex,
                valueList.size,
                isEndless = false,
                onSelected = { index -> onSelect(index) },
                selectorOptions = SelectorOptions().copy(enabled = false),
                content = { wheelPickerIndex ->
                    Row(verticalAlignment = Alignment.Bottom) {

                        Text(
                            text = valueList[wheelPickerIndex],
                            modifier = Modifier,
                            color = if (isDark) colorDarkTextPrimary else colorLightTextPrimary,
                            textAlign = TextAlign.Start,
                            fontSize = 23.sp,
                            fontFamily = fontRoundedHeavy,
                        )
                        // An empty suffix, the default, adds neither the spacer nor the text.
                        if (suffix.isNotEmpty()) {
                            Spacer(Modifier.width(5.dp))
                            // In light mode the suffix uses a fixed translucent colour rather than
                            // the primary text colour; the 2 dp bottom padding lifts the smaller
                            // text within the bottom-aligned Row.
                            Text(
                                text = suffix,
                                color = if (isDark) colorDarkTextPrimary else Color(0x66393A3C),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W500,
                                modifier = Modifier.padding(bottom = 2.dp)
                            )
                        }
                    }

                }
            )

        }
        // This empty Box only paints a vertical gradient from the matching palette, and because it
        // is drawn after the wheel it covers it.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        if (isDark) darkPallet else lightPallet
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {

        }
        // Drawn last, so it sits above both the wheel and the gradient.
        SelectorView(isDarkMode = isDark, visibleCount = 4)
    }


}
