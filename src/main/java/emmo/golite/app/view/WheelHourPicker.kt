/*
 * Shows a scrolling wheel for picking an hour count from 1 to 99 and reports each pick through
 * onSelected. The Box stacks three layers in declaration order: the WheelView rows, a full-size
 * gradient Box, then a SelectorView on top. Each wheel row is the number followed by a smaller
 * "hours" label. The wheel works in indices, so the hours list maps each index back to its value,
 * both for drawing a row and in the callback.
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
import androidx.compose.ui.res.stringResource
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
fun WheelHourPicker(
    visibleItems: Int = 4,
    selectedHour: Int = 1,
    loop: Boolean = true,
    onSelected: (hour: Int) -> Unit = {},
    isDarkTheme: Boolean = false,
) {

    val coroutineScope = rememberCoroutineScope()
    val isZh = Resources.getSystem().configuration.locale.language == "zh"
    // Holds 1 through 99 because until excludes 100, so index i is hour i + 1; the default
    // selectedHour 1 maps to index 0.
    val hours = mutableListOf<Int>()
    for (hour in 1 until 100) {
        hours.add(hour)
    }

    // IntrinsicSize.Max lets the wheel set the Box height, and the overlays then fill that same
    // height through fillMaxSize.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(GLColor.bg_0d7),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp),
        ) {

            // With the default visibleItems of 4, isEndless is 99 > 8, which is true;
            // SelectorOptions.endless follows loop separately. The callback gets a row index, so
            // hours[index] turns it back into an hour, for example index 23 into 24.
            WheelView(
                modifier = Modifier.weight(1f),
                size = DpSize(150.dp, 34.dp),
                selectionIndex = hours.indexOf(selectedHour),
                itemCount = hours.count(),
                visibleCount = visibleItems,
                isEndless = hours.count() > visibleItems * 2,
                onSelected = { selectedHour ->
                    onSelected(hours[selectedHour])
                },
                selectorOptions = SelectorOptions().copy(
                    enabled = false,
                    endless = loop,
                )
            ) { index ->
                Row(
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The 23sp number and the 12sp label share a Row aligned to Bottom, so the
                    // smaller label sits level with the number's lower edge.
                    Text(
                        text = hours[index].toString(),
                        modifier = Modifier,
                        color = colorResource(R.color.gl_black_80),
                        fontSize = 23.sp,
                        fontFamily = fontRoundedHeavy,
                        textAlign = TextAlign.Start,
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = stringResource(R.string.hours),
                        color = Color(0x66393A3C),
                        fontSize = 12.sp,
                    )
                }
            }
        }

        // This gradient is declared after the wheel, so it covers the rows. isDarkTheme chooses
        // PickerTheme.pallets or lightPallet as its colours.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        if (isDarkTheme) {
                            PickerTheme.pallets
                        } else {
                            lightPallet
                        }
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) { }

        // Declared last, so it draws above both the rows and the gradient. It gets the same
        // visibleItems count as the wheel.
        SelectorView(
            isDarkMode = isDarkTheme,
            visibleCount = visibleItems,
        )
    }

}
