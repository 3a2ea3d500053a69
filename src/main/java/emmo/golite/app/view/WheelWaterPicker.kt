/*
 * Shows a wheel for choosing a water amount from 50 values, 100 ml to 5000 ml. The wheel works by
 * list index: `default` is turned into a start index, each row's text is read from the list by
 * index, and the selected index is mapped back to millilitres before it reaches `onChange`. A
 * gradient layer and a `SelectorView` are placed after the wheel in the same `Box`, so they are
 * drawn over it.
 */
package emmo.golite.app.view

import android.content.res.Resources
import androidx.compose.foundation.background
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
fun WheelWaterPicker(
    visibleItems: Int = 4,
    default: Int = 100,
    isInfinite: Boolean = true,
    onChange: (Int) -> Unit = {},
    darkMode: Boolean = false
) {
    val scope = rememberCoroutineScope()
    var isCn = Resources.getSystem().configuration.locale.language == "zh"
    // 100 ml .. 5000 ml in steps of 100 ml
    val waterMLList = mutableListOf<Int>().apply { for (ml in 1..50) add(ml * 100) }

    // `IntrinsicSize.Max` sizes the height to the tallest child. Children are stacked in order, so
    // later ones paint over earlier ones.
    Box(Modifier.fillMaxWidth().height(IntrinsicSize.Max).background(GLColor.bg_0d7), contentAlignment = Alignment.Center){
        val pickerSize = DpSize(150.dp, 34.dp)
        Row(
            Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp)
        ) {
            // `indexOf` finds only exact list values. For example, 1000 gives index 9, but 150 or
            // 6000 give -1.
            val index = waterMLList.indexOf(default)
            // The callback gets the selected index, and `waterMLList[it]` turns it back into
            // millilitres: index 9 gives 1000. With the defaults, the boolean argument is 50 > 8,
            // which is true.
            WheelView(
                Modifier.weight(1f),
                pickerSize, index, waterMLList.size, visibleItems, waterMLList.size > visibleItems * 2, { onChange.invoke(waterMLList[it]) },
                selectorOptions = SelectorOptions().copy(enabled = false, endless = isInfinite)
            ){
                // Bottom alignment keeps the 12sp "ml" label level with the bottom of the 23sp
                // number.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "${waterMLList[it]}",
                        color = colorResource(R.color.gl_black_80),
                        fontFamily = fontRoundedHeavy,
                        fontSize = 23.sp,
                        textAlign = TextAlign.Start,
                        modifier = Modifier,
                    )
                    Spacer(Modifier.width(5.dp))
                    Text(
                        text = "ml",
                        color = Color(0x66393A3C),
                        fontSize = 12.sp
                    )
                }
            }
        }

        // A full-size gradient overlay with no content. Its palette follows `darkMode`.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(if (darkMode) PickerTheme.pallets else lightPallet)
                ),
            contentAlignment = Alignment.TopStart
        ) {

        }
        // `SelectorView` is drawn last, so it sits on top, and it uses the same visible count as
        // the wheel.
        SelectorView(isDarkMode = darkMode, visibleCount = visibleItems)
    }
}
