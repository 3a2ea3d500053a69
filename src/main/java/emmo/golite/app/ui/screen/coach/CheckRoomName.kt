/*
 * Returns nothing, so callers see the outcome only through the keyboard and isCheckingState; a
 * null keyboardController just skips hiding.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * 按当前名称确认；成功后收起键盘，结束后清除检查中状态。
 */
internal suspend fun checkRoomName(
  onConfirm: suspend (String) -> Boolean,
  currentTitle: String,
  keyboardController: SoftwareKeyboardController?,
  isCheckingState: MutableState<Boolean>,
) {
  try {
    val success = onConfirm(currentTitle)
    if (success) {
      keyboardController?.hide()
    }
  } finally {
    // This sits in finally, so the flag clears even when onConfirm throws or the coroutine is
    // cancelled.
    isCheckingState.value = false
  }
}
