/*
 * Keeps a visibility flag for each toast id in a Compose state map, so any composable that reads
 * isVisible recomposes on a change.
 */
package emmo.golite.app.view

import androidx.compose.runtime.mutableStateMapOf

object ToastVisibilityController {
    private val _visibilityMap = mutableStateMapOf<Long, Boolean>()

    /**
     * Ids that were never shown, or that were removed, read as hidden.
     */
    fun isVisible(id: Long): Boolean = _visibilityMap[id] ?: false

    fun show(id: Long) {
        _visibilityMap[id] = true
    }

    fun hide(id: Long) {
        _visibilityMap[id] = false
    }

    fun remove(id: Long) {
        _visibilityMap.remove(id)
    }
}
