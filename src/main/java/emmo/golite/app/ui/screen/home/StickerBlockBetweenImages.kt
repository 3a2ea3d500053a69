/*
 * Places a sticker horizontally between two images, from image1's right edge to image3's left
 * edge, with its bottom on image1's top. Absolute anchors keep that order in right-to-left
 * layouts. No size is set, so the default wrap-content size is centered between the links.
 */
package emmo.golite.app.ui.screen.home

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class StickerBlockBetweenImages(
    private val image1: ConstrainedLayoutReference,
    private val image3: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        val absoluteLeft = constrainAs.absoluteLeft
        val image1AbsoluteRight = image1.absoluteRight
        absoluteLeft.linkTo(image1AbsoluteRight)

        val absoluteRight = constrainAs.absoluteRight
        val image3AbsoluteLeft = image3.absoluteLeft
        absoluteRight.linkTo(image3AbsoluteLeft)

        val bottom = constrainAs.bottom
        val imageTop = image1.top
        bottom.linkTo(imageTop)
    }
}
