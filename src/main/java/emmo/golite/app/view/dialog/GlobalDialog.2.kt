package emmo.golite.app.view.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun GlobalDialogHost(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Later dialogs draw above earlier ones, and keying by id keeps each dialog's remembered
        // state when the list changes.
        GlobalDialog.dialogs.forEach { dialog ->
            key(dialog.id) {
                dialog.content(dialog.show)
            }
        }
    }
}
