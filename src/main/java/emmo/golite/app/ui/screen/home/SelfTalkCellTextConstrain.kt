/*
 * Constrains the text block inside the bubble, inset 14dp from its top, bottom and start and 20dp
 * from its end. Both dimensions fill to those links, so a bubble 200dp wide and 100dp tall gives a
 * block 166dp wide and 72dp tall.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class SelfTalkCellTextConstrain(
    private val bubble: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        val top = constrainAs.top
        val bubbleTop = bubble.top
        top.linkTo(bubbleTop, 14.dp)

        val bottom = constrainAs.bottom
        val bubbleBottom = bubble.bottom
        bottom.linkTo(bubbleBottom, 14.dp)

        val start = constrainAs.start
        val bubbleStart = bubble.start
        start.linkTo(bubbleStart, 14.dp)

        val end = constrainAs.end
        val bubbleEnd = bubble.end
        end.linkTo(bubbleEnd, 20.dp)

        constrainAs.width = Dimension.fillToConstraints
        constrainAs.height = Dimension.fillToConstraints
    }
}
