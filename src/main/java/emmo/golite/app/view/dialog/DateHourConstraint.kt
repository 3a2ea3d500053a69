/*
 * Constraint block that puts an item directly below the date reference.
 */
package emmo.golite.app.view.dialog

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class DateHourConstraint(
    private val date: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(date.bottom)
        // Linking both horizontal sides to the parent centres the item horizontally.
        scope.absoluteLeft.linkTo(scope.parent.start)
        scope.absoluteRight.linkTo(scope.parent.end)
    }
}
