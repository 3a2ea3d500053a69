/*
 * Shows a logo that turns from grey to colored from the left as progress grows. A grey copy sits
 * underneath. A colored copy on top is clipped to a rectangle whose right edge is the box width
 * times progress, so at 0.5 the left half shows in color.
 */
package emmo.golite.app.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import emmo.golite.app.R

@Composable
fun ProgressLogo(progress: Float = 0f) {
    // A width of 85dp at aspect ratio 2.7 gives a height of about 31.5dp, and both images share
    // this box.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .width(85.dp)
            .aspectRatio(2.7f)
    ) {
        GLResImage(R.mipmap.ic_guide_top_logo_grey)

        // Clips the colored logo to the left part matching the progress fraction
        val shape = object : Shape {
            override fun createOutline(
                size: Size,
                layoutDirection: LayoutDirection,
                density: Density
            ): Outline =
                Outline.Rectangle(
                    Rect(
                        left = 0f,
                        top = 0f,
                        right = size.width * progress,
                        bottom = size.height
                    )
                )
        }
        // This is placed after the grey image so the Box stacks it on top. At the default progress
        // of 0 the clip rectangle has zero width and only grey shows.
        GLResImage(R.mipmap.ic_guide_top_logo, modifier = Modifier.clip(shape))
    }
}

@EPreview
@Composable
fun ProgressLogoPreview() {
    ProgressLogo(0.5f)
}
