/*
 * Shows a height in centimetres on a 1–250 wheel and returns the chosen entry as an Int.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * @param height 目前身高
 * */
@Composable
fun WheelHeightDialog(
    title: String = "",
    height: Int = 160,
    touchOutSide: Boolean = false,
    onClose: () -> Unit,
    onSelectHeight: (Int) -> Unit
) {
    val data = remember { (1..250).map { it.toString() } }
    var index = data.indexOf(height.toString())
    // Each entry sits at its value minus one, so 175 is at 174; a height outside 1–250 falls back
    // to 159, the entry "160".
    if (index < 0) index = 159
    CommonWheelDialog(
        title = title,
        initialIndex = index,
        valueList = data,
        unit = "cm",
        onSelect = {
            onSelectHeight(data[it].toInt())
        }) { onClose() }
}
