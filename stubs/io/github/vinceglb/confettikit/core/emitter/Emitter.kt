// LOCAL STAND-IN for ConfettiKit's emitter (see core/Party.kt).
package io.github.vinceglb.confettikit.core.emitter

import kotlin.time.Duration

data class Emitter(val duration: Duration) {
    fun max(amount: Int): EmitterConfig = EmitterConfig(this).max(amount)
    fun perSecond(amount: Int): EmitterConfig = EmitterConfig(this).perSecond(amount)
}

class EmitterConfig(emitter: Emitter) {
    var emittingTime: Long = emitter.duration.inWholeMilliseconds
    var amountPerMs: Float = 0f
    /** How many particles the emitter gives in all. */
    var amount: Int = 0
        private set

    fun max(amount: Int): EmitterConfig = apply {
        this.amount = amount
        amountPerMs = if (emittingTime > 0) amount / emittingTime.toFloat() else 0f
    }

    fun perSecond(amount: Int): EmitterConfig = apply {
        amountPerMs = amount / 1000f
        this.amount = (amountPerMs * emittingTime).toInt()
    }
}
