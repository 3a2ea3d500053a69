// LOCAL STAND-IN for ConfettiKit (io.github.vinceglb:confettikit): the served confettikit-jvm 0.8.0
// is built for Java 21 (class files 65), which the Java 17 test runtime can't load. This keeps the
// part of its API the app calls: a Party with the fields the app sets, relative positions, the
// emitter, shapes and sizes; compose/ConfettiKit.kt draws each party as a burst of dots.
package io.github.vinceglb.confettikit.core

import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.emitter.EmitterConfig
import io.github.vinceglb.confettikit.core.models.Shape
import io.github.vinceglb.confettikit.core.models.Size
import kotlin.time.Duration.Companion.seconds

data class Party(
    val angle: Int = 0,
    val spread: Int = 360,
    val speed: Float = 30f,
    val maxSpeed: Float = 0f,
    val damping: Float = 0.9f,
    val size: List<Size> = listOf(Size.SMALL, Size.MEDIUM, Size.LARGE),
    val colors: List<Int> = listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def),
    val shapes: List<Shape> = listOf(Shape.Square, Shape.Circle),
    val timeToLive: Long = 2000L,
    val fadeOutEnabled: Boolean = true,
    val fadeOutDuration: Long = 1500L,
    val position: Position = Position.Relative(0.5, 0.5),
    val delay: Int = 0,
    val emitter: EmitterConfig = Emitter(duration = 1.seconds).max(10),
)

sealed class Position {
    data class Relative(val x: Double, val y: Double) : Position()
    data class Absolute(val x: Float, val y: Float) : Position()
}
