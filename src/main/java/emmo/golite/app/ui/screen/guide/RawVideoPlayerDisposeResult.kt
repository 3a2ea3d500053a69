/*
 * Cleanup handle for a DisposableEffect: when the effect leaves composition or restarts, it
 * detaches the lifecycle observer from its owner.
 */
package emmo.golite.app.ui.screen.guide

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RawVideoPlayerDisposeResult(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult{

    override fun dispose() {
        // Without this removal, the observer would keep getting lifecycle events after disposal.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
