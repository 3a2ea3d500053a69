/*
 * Constraint block that pins an element to the parent's end edge and links its top and bottom to
 * the parent, centering it vertically.
 */
package emmo.golite.app.view.dialog

import androidx.constraintlayout.compose.ConstrainScope

internal data object EndTopBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
