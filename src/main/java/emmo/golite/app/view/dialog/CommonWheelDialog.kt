/*
 * Lays out a picker dialog with a title bar whose back action calls onClose, a wheel of string
 * values, and a confirm button. The index the picker reports is kept in remembered state and is
 * passed to onSelect only when the confirm button is pressed, so scrolling alone reports nothing
 * to the caller. The dark flag picks the background and is forwarded to all three children.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.ui.theme.colorGLDarkBg
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.CommonPicker
import emmo.golite.app.view.GLDialogBottomConfirmButton
import emmo.golite.app.view.GLTitleBar

@Composable
fun CommonWheelDialog(
    title: String,
    initialIndex: Int = 0,
    valueList: List<String>,
    unit: String = "",
    subTitle: String = "",
    dark: Boolean = false,
    onSelect: (Int) -> Unit,
    onClose: () -> Unit,
) {
    // Remembered without a key, so a new initialIndex passed after the first composition does not
    // reset the selection; opening with initialIndex 2 and then picking 5 keeps 5 across
    // recompositions.
    val selected = remember { mutableStateOf(initialIndex) }
    Column (
        modifier = Modifier
            .fillMaxWidth()
            .background(if (dark) colorGLDarkBg else GLColor.bg)
            .padding(top = GLDimens.titleTopMargin, bottom = 20.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GLTitleBar(
            style = BackIconStyle.Close,
            isDarkMode = dark,
            title = title,
            subtitle = subTitle,
            onBack = onClose
        )
        Box(
            modifier = Modifier
                .padding(horizontal = GLDimens.titleTopMargin)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The picker is given the last picked index rather than the caller's original one, so
            // a recomposition does not fall back to initialIndex.
            CommonPicker(
                valueList = valueList,
                initialIndex = selected.value,
                suffix = unit,
                isDark = dark,
                onSelect = { idx ->
                    selected.value = idx
                }
            )
        }
        // Sends the held index, which is still initialIndex if the picker never called back;
        // onClose is not called here, so closing after a confirm is up to the onSelect handler.
        GLDialogBottomConfirmButton(
            dark = dark,
            onClick = {
                onSelect(selected.value)
            }
        )
    }

}
