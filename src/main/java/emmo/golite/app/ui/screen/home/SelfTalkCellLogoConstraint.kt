/*
 * A constraint block that spans the parent's full height and runs from the parent's start to 6 dp
 * before the logo's start.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SelfTalkCellLogoConstraint(private val logo: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(this.logo.start, 6.dp)
        // Both sizes fill to constraints, so the element takes exactly the space between these
        // anchors, not its own measured size.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
