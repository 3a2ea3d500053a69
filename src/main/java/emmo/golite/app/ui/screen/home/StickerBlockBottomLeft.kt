/*
 * Pins an element to the parent's bottom-left corner; the absolute left anchor stays on the left
 * even in right-to-left layouts.
 */
package emmo.golite.app.ui.screen.home

import androidx.constraintlayout.compose.ConstrainScope

object StickerBlockBottomLeft : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        val absoluteLeft = constrainAs.absoluteLeft
        val parentAbsoluteLeft = constrainAs.parent.absoluteLeft
        absoluteLeft.linkTo(parentAbsoluteLeft)

        val bottom = constrainAs.bottom
        val parentBottom = constrainAs.parent.bottom
        bottom.linkTo(parentBottom)
    }
}
