/*
 * Spans an element between the parent's absolute left and right edges, which centers it
 * horizontally at its own size. Its top is set 10dp below the parent's top.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

object StickerBlockTopInset : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        val absoluteLeft = constrainAs.absoluteLeft
        val parentAbsoluteLeft = constrainAs.parent.absoluteLeft
        absoluteLeft.linkTo(parentAbsoluteLeft)

        val absoluteRight = constrainAs.absoluteRight
        val parentAbsoluteRight = constrainAs.parent.absoluteRight
        absoluteRight.linkTo(parentAbsoluteRight)

        val top = constrainAs.top
        val parentTop = constrainAs.parent.top
        top.linkTo(parentTop, 10.dp)
    }
}
