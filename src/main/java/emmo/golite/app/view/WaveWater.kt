/*
 * Layers a water-level indicator in one Box: a two-colour wave, a decoration image near the left
 * edge, and a bubble overlay. The same value is the wave's progress and the bubble area's height
 * fraction, and stable both sets the wave's isStopped flag and hides the bubbles.
 */
package emmo.golite.app.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import emmo.golite.app.R
import emmo.golite.app.view.wave.DrawType
import emmo.golite.app.view.wave.WaveLoading

@Composable
fun WaveWater(
    value: Float,
    shift: Float = 0.15f,
    stable: Boolean = false,
    modifier: Modifier,
) = Box(modifier) {
    // Wave colours are fixed here, shift becomes the amplitude, and velocity stays at 1.
    WaveLoading(
        isStopped = stable,
        foreDrawType = DrawType.DrawColor(Color(0xFFA3CFFF)),
        backDrawType = DrawType.DrawColor(Color(0xFFDAEAF9)),
        progress = value,
        amplitude = shift,
        velocity = 1f
    ) {}
    Row(
        Modifier.matchParentSize().align(Alignment.CenterStart),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spacer takes 17% of the row width, so the image sits right of the left edge.
        Spacer(Modifier.fillMaxWidth(0.17f))
        GLResImage(
            R.mipmap.ic_water_decoration,
            Modifier.fillMaxHeight(0.6f).aspectRatio(0.32f),
            scale = ContentScale.Fit
        )
    }
    // Bubbles only rise through a moving water body that is more than nearly empty
    if(value > 0.1f && stable.not()) BubbleRiseAnimation(
        Modifier.fillMaxWidth(0.6f).fillMaxHeight(value)
            .align(Alignment.BottomCenter)
    )
}

/**
 * Shows half-full, moving water in a 100 dp square, with bubbles because 0.5 > 0.1.
 */
@Composable
@Preview
fun WaveWaterPreview() = WaveWater(0.5f, modifier = Modifier.size(100.dp))
