// LOCAL STAND-IN for ConfettiKit's shapes and sizes (see core/Party.kt).
package io.github.vinceglb.confettikit.core.models

sealed interface Shape {
    data object Circle : Shape
    data object Square : Shape
}

data class Size(val sizeInDp: Int, val mass: Float = 5f, val massVariance: Float = 0.2f) {
    companion object {
        val SMALL = Size(6, 4f)
        val MEDIUM = Size(8)
        val LARGE = Size(10, 6f)
    }
}
