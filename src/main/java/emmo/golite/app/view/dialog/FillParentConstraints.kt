/*
 * Constraint block that links each of the element's four edges to the parent's matching edge, so a
 * wrap-sized element sits centered both ways.
 */
package emmo.golite.app.view.dialog

import androidx.constraintlayout.compose.ConstrainScope

internal data object FillParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
