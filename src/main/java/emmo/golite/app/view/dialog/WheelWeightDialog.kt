/*
 * Shows a 1–250 weight wheel labelled with the configured unit, starting from a kg value converted
 * by kg2Unit. The pick is returned in that display unit, not in kg.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import emmo.golite.app.entity.AppConfigProvider
import emmo.golite.app.expand.kg2Unit
import emmo.golite.app.expand.toDisplayString

/**
 * @param weight kg计算
 * */
@Composable
fun WheelWeightDialog(
    title: String = "",
    weight: Double = 60.0,
    touchOutSide: Boolean = false,
    onClose: () -> Unit,
    onSelectWeight: (Int) -> Unit,
) {
    val data = remember { (1..250).map { it.toString() } }
    var index = data.indexOf(weight.kg2Unit().toInt().toString())
    // toInt truncates, so a converted 72.9 starts at "72". Anything outside 1–250 starts at index
    // 120, the entry "121".
    if (index < 0) index = 120
    CommonWheelDialog(
        title = title,
        initialIndex = index,
        valueList = data,
        unit = AppConfigProvider.appConfig.weightUnit.toDisplayString(),
        onSelect = {
            onSelectWeight(data[it].toInt())
        }) { onClose() }
}
