/*
 * A constraint block that pins an element's bottom and end edges to the parent's bottom and end.
 */
package emmo.golite.app.ui.screen.home

import androidx.constraintlayout.compose.ConstrainScope

internal object SelfTalkCellBottomEndConstraint :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.bottom.linkTo(scope.parent.bottom)
        scope.end.linkTo(scope.parent.end)
    }
}
