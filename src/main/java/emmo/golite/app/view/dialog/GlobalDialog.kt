/*
 * Keeps an app-wide, observable stack of dialogs and draws them from one host composable. show
 * adds an item whose content receives its visibility flag, and GlobalDialogHost renders every
 * listed item in insertion order, so later dialogs draw above earlier ones. Dismissal first sets
 * the flag to false, then removes the item after a delay.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object GlobalDialog {
    /**
     * Snapshot state list, so adding or removing items recomposes GlobalDialogHost.
     */
    private val _dialogs = mutableStateListOf<GlobalDialogItem>()
    val dialogs: List<GlobalDialogItem> get() = _dialogs

    fun show(content: @Composable (Boolean) -> Unit): GlobalDialogItem {
        val item = GlobalDialogItem(content = content)
        _dialogs.add(item)
        return item
    }

    fun dismiss(item: GlobalDialogItem? = null) {
        // With no item given, the most recent dialog still showing closes, and if none is showing nothing happens.
        val target = item ?: _dialogs.lastOrNull { it.show }
        target?.let {
            it.show = false
            CoroutineScope(Dispatchers.Main).launch {
                // The content keeps composing with show = false for 450 ms before it leaves the
                // list.
                delay(450)
                _dialogs.remove(it)
            }
        }
    }

    fun dismissAll() {
        // Removes everything at once, with no false-flag phase or delay.
        _dialogs.clear()
    }
}

@Composable
fun GlobalDialogHost(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        GlobalDialog.dialogs.forEach { dialog ->
            key(dialog.id) {
                dialog.content(dialog.show)
            }
        }
    }
}
