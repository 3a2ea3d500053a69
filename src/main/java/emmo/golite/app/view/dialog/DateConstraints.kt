/*
 * Constraint block for constrainAs that links top and bottom to the parent, centering the element
 * vertically, and starts it 2 dp past refDate's end.
 */
package emmo.golite.app.view.dialog

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class DateConstraints(private val refDate: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            start.linkTo(refDate.end, margin = 2.dp)
        }
    }

}
