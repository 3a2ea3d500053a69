/*
 * Shuts down the executor when its effect is disposed; queued tasks finish, and new tasks are
 * rejected.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.DisposableEffectResult

import java.util.concurrent.ExecutorService

class CameraExecutorDisposable(private val cameraExecutor: ExecutorService) :
    DisposableEffectResult {
    override fun dispose() {
        cameraExecutor.shutdown()
    }
}
