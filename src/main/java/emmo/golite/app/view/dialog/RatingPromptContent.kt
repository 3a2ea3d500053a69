/*
 * Composes the rating prompt's single text inside a ConstraintLayout scope. Each composition
 * writes the shared tracker so the paired measure policy remeasures. It also compares the scope's
 * helper hash before and after rebuilding the references, and reports a change after composition
 * commits.
 */
package emmo.golite.app.view.dialog

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import emmo.golite.app.R

class RatingPromptContent(
    private val contentTracker: MutableState<Unit>, 
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val context: Context
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Any write invalidates readers of this state, which include the measure pass.
        contentTracker.value = Unit
        val helpersHashCode = scope.helpersHashCode
        // Clears earlier references and constraints before they are declared again.
        scope.reset()
        val (cText) = scope.createRefs()
        Text(
            text = context.getString(R.string.rating_keep_working),
            modifier = with(scope) {
                Modifier
                    .constrainAs(cText, remember { RatingTextConstraint })
            },
            style = TextStyle(colorResource(R.color.gl_black_60), 14.sp, FontWeight.W600)
        )
        if (scope.helpersHashCode != helpersHashCode) {
            // Runs the callback only after a successful composition, never during it.
            SideEffect(onHelpersChanged)
        }
    }
}
