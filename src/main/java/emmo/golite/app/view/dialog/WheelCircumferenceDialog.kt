/*
 * Shows a wheel of localized circumference part titles through CommonWheelDialog, starting at the
 * given part's index and mapping chosen positions back to enum entries.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import emmo.golite.app.R
import emmo.golite.app.constant.CircumferencePart

@Composable
fun WheelCircumferenceDialog(
    part: CircumferencePart? = CircumferencePart.entries[0],
    onClose: () -> Unit,
    onSelectPart: (CircumferencePart) -> Unit
) {
    val title = stringResource(R.string.my_circumference)
    // A null part gives indexOf -1, which is passed on as the initial index.
    val selectedIndex = CircumferencePart.entries.indexOf(part)
    val titles = CircumferencePart.entries.map { item ->
        stringResource(item.titleRes)
    }
    // Remembered per onSelectPart so the callback stays stable across recompositions; the index
    // must fall within entries.
    val onPositionChanged = remember(onSelectPart) {
        { index: Int ->
            onSelectPart(CircumferencePart.entries[index])
        }
    }
    val onDismiss = remember(onClose) {
        {
            onClose()
        }
    }
    CommonWheelDialog(
        title = title,
        initialIndex = selectedIndex,
        valueList = titles,
        onSelect = onPositionChanged,
        onClose = onDismiss
    )
}
