// LOCAL STAND-IN for ConfettiKit's composable (see core/Party.kt). It draws each party's particles
// once, as dots in its colours scattered around its position within its spread, with no physics.
package io.github.vinceglb.confettikit.compose

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import io.github.vinceglb.confettikit.core.Party
import io.github.vinceglb.confettikit.core.Position
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun ConfettiKit(modifier: Modifier, parties: List<Party>) {
    val seeds = remember(parties) { parties.map { Random(it.hashCode()) } }
    Canvas(modifier) {
        parties.forEachIndexed { i, party ->
            val random = seeds[i]
            val origin = when (val p = party.position) {
                is Position.Relative -> Offset((p.x * size.width).toFloat(), (p.y * size.height).toFloat())
                is Position.Absolute -> Offset(p.x, p.y)
            }
            repeat(party.emitter.amount.coerceIn(1, 200)) { n ->
                val deg = party.angle + (random.nextFloat() - 0.5f) * party.spread
                val reach = random.nextFloat() * size.minDimension * 0.6f
                val rad = Math.toRadians(deg.toDouble())
                val at = origin + Offset((cos(rad) * reach).toFloat(), (sin(rad) * reach).toFloat())
                val rgb = party.colors[n % party.colors.size]
                val dot = party.size[n % party.size.size].sizeInDp * density / 2
                // Each particle is drawn as a circle whatever party.shapes holds, whereas
                // ConfettiKit draws Shape.Square particles as squares.
                drawCircle(Color(0xFF000000.toInt() or rgb), dot, at)
            }
        }
    }
}
