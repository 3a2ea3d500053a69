/*
 * Constraint block that links only top and bottom to the parent, centering vertically and leaving
 * the horizontal position unconstrained.
 */
package emmo.golite.app.view.dialog

import androidx.constraintlayout.compose.ConstrainScope

internal data object TopBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
