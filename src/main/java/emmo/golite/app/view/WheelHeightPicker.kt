/*
 * Shows a scrolling wheel for picking a height in centimetres, with three layers stacked in one
 * Box: the wheel of number and unit rows, a vertical gradient overlay, and a SelectorView on top.
 * The range is copied into a list so the wheel can work with indices. The starting value is turned
 * into an index, and each selected index is turned back into its list value before it is passed to
 * onValueChange.
 */
package emmo.golite.app.view

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.base.view.wheelpicker.compose.component.SelectorView
import emmo.golite.base.view.wheelpicker.ui.theme.PickerTheme
import emmo.golite.base.view.wheelpicker.ui.theme.lightPallet
import emmo.golite.base.view.wheelview.SelectorOptions
import emmo.golite.base.view.wheelview.WheelView

@Composable
fun WheelHeightPicker(
    count: Int = 4,
    range: IntRange = 1..250,
    value: Int = 160, enabled: Boolean = true, onValueChange: (Int) -> Unit = {}, isDarkTheme: Boolean = false
) {
    val itemHeight = 34.dp
    val scope = rememberCoroutineScope()
    val isChinese = Resources.getSystem().configuration.locale.language == "zh"
    // Index i holds range.first + i, so with the default 1..250 the value 160 sits at index 159.
    val list = mutableListOf<Int>().apply {
        for (height in range) add(height)
    }
    // Box draws its children in order, so each later child is painted over the earlier ones.
    // IntrinsicSize.Max sizes the height to the tallest child, which gives the fillMaxSize
    // overlays the wheel's height.
    Box(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(GLColor.bg),
        contentAlignment = Alignment.Center) {

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start) {

            WheelView(
                modifier = Modifier
                    .weight(1f),
                size = DpSize(150.dp, itemHeight),
                selectionIndex = list.indexOf(value),
                itemCount = list.size,
                visibleCount = count,
                isEndless = list.size > count * 2,
                onSelected = {
                    onValueChange(list[it])
                },
                selectorOptions = SelectorOptions().copy(enabled = enabled),
            ) { index ->
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start

                ) {
                    // The number and the "cm" label share a Row aligned to the bottom, so the
                    // smaller unit text sits on the number's lower edge.
                    Text(
                        text = list[index].toString(),
                        modifier = Modifier,
                        color = colorResource(R.color.gl_black_80),
                        fontSize = 23.sp,
                        fontFamily = fontRoundedHeavy,
                        textAlign = TextAlign.Start
                    )
                    Spacer(Modifier.width(5.dp))
                    Text(
                        text = "cm",
                        color = Color(0x66393A3C),
                        fontSize = 12.sp,
                    )
                }

            }
        }

        // The gradient covers the whole wheel, and isDarkTheme picks which palette it uses.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                    if (isDarkTheme) PickerTheme.pallets else lightPallet
                ), ),
            contentAlignment = Alignment.TopStart) {
        }

        // Drawn last, so it sits above the gradient, and it gets the same visibleCount as the
        // wheel.
        SelectorView(isDarkMode = isDarkTheme, visibleCount = count)
    }
}
