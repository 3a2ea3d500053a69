package emmo.golite.app.ui.screen.pk

import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The index staggers the start by 50 ms, so index 4 waits 200 ms.
 */
private suspend fun animateStar(star: StarParticle, index: Int, stars: SnapshotStateList<StarParticle>) {
    star.animatable.animateTo(
        targetValue = 1f,
        animationSpec = tween(800, delayMillis = index * 50)
    )
    // The star is removed only after its 800 ms run completes.
    stars.remove(star)
}
