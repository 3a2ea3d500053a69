package emmo.golite.app.ui.screen.home

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.viewmodel.CaffeineViewModel
import kotlin.Unit

// This file holds part of the caffeine screen's helpers: small state readers and writers,
// and the submit handlers used by the custom caffeine dialog, plus the preview entry point.

private fun readTextField(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun readLongState(state: MutableState<Long>): Long = state.value

private fun writeLongState(state: MutableState<Long>, value: Long) { state.value = value }

private fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readLongValue(state: State<Long>): Long = state.value

private fun readRecords(state: State<List<CaffeineRecord>>): List<CaffeineRecord> = state.value

private fun writeTextField(state: MutableState<TextFieldValue>, value: TextFieldValue) { state.value = value }

private fun validateAndSubmit(
    onDefineNewAmount: (amountMg: Int, dateTimeMillis: Long) -> Unit,
    amountInput: MutableState<TextFieldValue>,
    showEmptyError: MutableState<Boolean>,
    consumedAt: MutableState<Long>
) {
    val text = readTextField(amountInput).text
    // Empty input only raises the error flag and returns, so the callback never receives a blank
    // amount.
    if (text.isEmpty()) {
        writeBooleanState(showEmptyError, true)
        return
    }
    // toInt throws NumberFormatException for non-digit text or for values outside the Int range.
    onDefineNewAmount(
        text.toInt(),
        readLongState(consumedAt)
    )
}

private fun submitMgAmount(
    text: String,
    keyboardController: SoftwareKeyboardController?,
    onDefineNewAmount: (amountMg: Int, dateTimeMillis: Long) -> Unit,
    consumedAt: MutableState<Long>
) {
    // Every "mg" is removed before parsing, so "150mg" gives 150; any other leftover text makes
    // toInt throw.
    val amountMg = text.replace("mg", "").toInt()
    // The keyboard is hidden before the callback runs; a null controller skips this step.
    keyboardController?.hide()
    onDefineNewAmount(amountMg, readLongState(consumedAt))
}
private fun submitLongAmount(
    keyboardController: SoftwareKeyboardController?,
    onDefineNewAmount: (dateTimeMillis: Long) -> Unit,
    consumedAt: MutableState<Long>
) {
    keyboardController?.hide()
    onDefineNewAmount(readLongState(consumedAt) )
}
@RequiresApi(Build.VERSION_CODES.O)
@Preview(showBackground = true)
@Composable
fun CaffeineScreenPreview() {
    // The preview model starts at the current time with the last-24-hours flag set.
    val mockViewmodel = CaffeineViewModel(timeInMilis = System.currentTimeMillis(), isOnTheLast24h = true)

    CaffeineScreen(mockViewmodel)




}
