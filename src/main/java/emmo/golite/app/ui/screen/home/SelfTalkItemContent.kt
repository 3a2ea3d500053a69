/*
 * Renders one self-talk record as a tinted message bubble; tapping it opens a bottom sheet that
 * asks the user to confirm deletion. The shared selectedRecordId state links the two: a tap stores
 * the record's id so the bubble gets a border, and every close path clears it again. The record is
 * only passed to onDeleteRecord after the user confirms.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import emmo.golite.app.R
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.ui.component.GLMessageBubble
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.GlobalDialog
import emmo.golite.app.view.dialog.GlobalDialogItem
import emmo.golite.base.extensions.toSmartTimeText
import emmo.golite.base.view.CustomBottomSheet

@Composable
fun LazyItemScope.SelfTalkItemContent(
    i: Int,
    items: List<Any?>,
    onDeleteRecord: (SelfTalkRecord) -> Unit,
    selectedRecordId: MutableState<Long?>
) {
    // Assumes the entry at index i is a SelfTalkRecord; any other entry type, including null,
    // throws ClassCastException here.
    val record = items[i] as SelfTalkRecord
    val msg = record.text
    val time = record.createdAt.toSmartTimeText()
    // Fall back to a neutral grey when the stored hex cannot be parsed
    val bubbleColor = try {
        Color(android.graphics.Color.parseColor(record.colorHex))
    } catch (_: Exception) {
        Color(0xFFBEC1D3)
    }
    // The border is drawn only when some id is selected and it equals this record's id, so a null
    // selection leaves every bubble unbordered.
    val selectedId = selectedRecordId.value
    GLMessageBubble(
        msg,
        time,
        true,
        color = bubbleColor,
        bordered = selectedId != null && record.id == selectedId,
        onClick = remember(record, onDeleteRecord) {
            {
                // Set before the sheet opens, so this bubble stays highlighted while the sheet is
                // shown.
                selectedRecordId.value = record.id
                // lateinit lets the sheet's callbacks refer to the handle that GlobalDialog.show
                // returns; those callbacks only run after the assignment has completed.
                lateinit var dialog: GlobalDialogItem
                dialog = GlobalDialog.show { dismiss ->
                    CustomBottomSheet(show = dismiss, onDismiss = {
                        selectedRecordId.value = null
                        GlobalDialog.dismiss(dialog)
                    }) {
                        // Cancel and confirm both clear the selection and dismiss the sheet;
                        // confirm then calls onDeleteRecord last.
                        BottomConfirmDialog(
                            title = stringResource(R.string.confirm_delete),
                            message = stringResource(R.string.pk_talk_delete_confirm_content),
                            noText = stringResource(R.string.cancel),
                            yesText = stringResource(R.string.delete),
                            onClose = {
                                selectedRecordId.value = null
                                GlobalDialog.dismiss(dialog)
                            },
                            onConfirm = {
                                selectedRecordId.value = null
                                GlobalDialog.dismiss(dialog)
                                onDeleteRecord(record)
                            }
                        )
                    }
                }
            }
        },
        modifier = Modifier.width(300.dp)
    )
}
