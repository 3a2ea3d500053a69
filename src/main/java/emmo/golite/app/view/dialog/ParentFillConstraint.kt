/*
 * Constraint block that pins an item to the parent's top and centres it horizontally, with no
 * bottom link.
 */
package emmo.golite.app.view.dialog

import androidx.constraintlayout.compose.ConstrainScope

object ParentFillConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.absoluteLeft.linkTo(scope.parent.start)
        scope.absoluteRight.linkTo(scope.parent.end)
    }
}
