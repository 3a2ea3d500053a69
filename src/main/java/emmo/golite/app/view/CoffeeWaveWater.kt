/*
 * Builds a filling coffee cup by stacking layers in a Box: the cup background image, then a
 * two-colour wave fill, then rising bubbles, then the cup cover image. Box draws its children in
 * declaration order, so the cover overlays the liquid and the bubbles. The isStopped flag is
 * passed to the wave and also hides the bubbles.
 */
package emmo.golite.app.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.view.wave.DrawType
import emmo.golite.app.view.wave.WaveLoading

@Composable
fun CoffeeWaveWater(progress: Float, waveHeight: Float = 0.15f, isStopped: Boolean = false, modifier: Modifier) {
    Box(modifier = modifier) {

        Image(
            painter = painterResource(R.mipmap.ic_cup_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Progress sets the liquid level and waveHeight is passed as the amplitude; the front and
        // back layers use the dark and light coffee colours.
        WaveLoading(
            isStopped = isStopped,
            foreDrawType = DrawType.DrawColor(GLColor.coffee),
            backDrawType = DrawType.DrawColor(GLColor.coffeeLight),
            progress = progress,
            amplitude = waveHeight,
            velocity = 1f
        ) {}

        // Bubbles show only above 10 percent fill and while running. Their area is the central 40
        // percent of the width, bottom-aligned, with a height fraction equal to progress, e.g. 0.5
        // keeps them in the lower half.
        if(progress > 0.1f && !isStopped)
            BubbleRiseAnimation(Modifier.fillMaxWidth(0.4f).fillMaxHeight(progress).align(Alignment.BottomCenter))
        
        Image(
            painter = painterResource(R.mipmap.ic_cup_cover),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    }
}
