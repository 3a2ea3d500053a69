/*
 * Layout listener that, on the first layout pass leaving the observed view laid out with nonzero
 * width and height, removes itself and hands the stored ComposeView to the callback.
 */
package emmo.golite.app.view.dialog

import android.view.View

import androidx.compose.ui.platform.ComposeView

class ViewLaidOutListener(
    private val onViewCreated: (ComposeView) -> Unit,
    private val self: ComposeView
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (v != null && v.isLaidOut && v.width > 0 && v.height > 0) {
            v.removeOnLayoutChangeListener(this)
            onViewCreated(self)
        }
    }
}
