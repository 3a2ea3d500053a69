package emmo.golite.app.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object GlobalDialog {
    private val _dialogs = mutableStateListOf<GlobalDialogItem>()
    val dialogs: List<GlobalDialogItem> get() = _dialogs

    fun show(content: @Composable (Boolean) -> Unit): GlobalDialogItem {
        val item = GlobalDialogItem(content = content)
        _dialogs.add(item)
        return item
    }

    fun dismiss(item: GlobalDialogItem? = null) {
        // With no item given, the most recent dialog closes, and an empty list does nothing.
        val target = item ?: _dialogs.lastOrNull()
        target?.let {
            it.show = false
            CoroutineScope(Dispatchers.Main).launch {
                // Removal waits 450 ms after show turns false, so content still renders its hidden
                // state.
                delay(450)
                _dialogs.remove(it)
            }
        }
    }

    fun dismissAll() {
        _dialogs.clear()
    }
}
