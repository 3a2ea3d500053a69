/*
 * Describes one dialog entry: an id, the content lambda, and an observable visibility flag.
 */
package emmo.golite.app.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class GlobalDialogItem(
    val id: Long = System.currentTimeMillis(),
    val content: @Composable (Boolean) -> Unit
) {
    /**
     * Kept outside the constructor, so the data-class equality ignores it; writes recompose the
     * host.
     */
    var show by mutableStateOf(true)

    fun dismiss() {
        GlobalDialog.dismiss(this)
    }
}
