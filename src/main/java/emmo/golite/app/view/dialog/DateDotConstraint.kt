/*
 * Constraint block that puts an item 2 dp to the left of the date reference, vertically centred on
 * it.
 */
package emmo.golite.app.view.dialog

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class DateDotConstraint(
    private val date: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // absoluteRight ignores layout direction, so the item stays on the left even in
        // right-to-left layouts.
        scope.absoluteRight.linkTo(date.start, 2.dp)
        scope.top.linkTo(date.top)
        scope.bottom.linkTo(date.bottom)
    }
}
