/*
 * Passes renameRoom's result back unchanged, so on failure the dialog stays open and the caller
 * can still react.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.runtime.MutableState
import emmo.golite.app.viewmodel.AIChatDetailViewModel

/**
 * 确认会话重命名的异步包装：成功时自动关闭对话框。
 */
internal suspend fun confirmRoomRename(
  model: AIChatDetailViewModel,
  showRenameDialog: MutableState<Boolean>,
  newName: String,
): Boolean {
  val success = model.renameRoom(newName)
  if (success) {
    showRenameDialog.value = false
  }
  return success
}
