/*
 * Holds one bubble's horizontal fraction, radius and animated height fraction.
 */
package emmo.golite.app.view

import androidx.compose.animation.core.Animatable

data class Bubble(
    val x: Float,
    val radius: Float,
    val animatableY: Animatable<Float, *>,
    val startTime: Long = System.currentTimeMillis()
)
