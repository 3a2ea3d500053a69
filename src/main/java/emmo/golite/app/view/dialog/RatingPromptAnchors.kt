/*
 * Links all four edges of an element to the parent, centering it both horizontally and vertically;
 * the rating prompt text uses it.
 */
package emmo.golite.app.view.dialog

import androidx.constraintlayout.compose.ConstrainScope

internal object RatingPromptAnchors : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }

}
