/*
 * Bundles one particle's start and target offsets, its colour and its own animated progress value.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.Color

/**
 * The default Animatable(0f) is created anew for each instance, so particles never share progress.
 */
data class StarParticle(
    val startPos: androidx.compose.ui.geometry.Offset,
    val targetPos: androidx.compose.ui.geometry.Offset,
    val color: Color,
    val animatable: Animatable<Float, AnimationVector1D> = Animatable(0f)
)
