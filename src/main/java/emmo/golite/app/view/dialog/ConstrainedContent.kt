/*
 * Composes an icon and a text label inside an existing ConstraintLayoutScope, with the icon 20 dp
 * from the start edge, the text 20 dp from the end edge, and both centered vertically. Each
 * invocation writes the shared tracker state, resets the scope, creates two fresh references and
 * lays out both children against them. It then compares the scope's helper hash code from before
 * and after, and schedules onHelpersChanged only when that hash changed.
 */
package emmo.golite.app.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import emmo.golite.app.R

class ConstrainedContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val icon: Int,
    private val text: String,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The tracker is written on every composition of this content, before the scope is reset.
        contentTracker.value = Unit
        // The hash is captured before reset so the check at the end can tell whether this pass
        // altered the scope's helpers.
        val helpersHashCode = scope.helpersHashCode
        // Reset clears the previous pass's state, so the refs created next start fresh.
        scope.reset()
        val (refIcon, refText) = scope.createRefs()
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = with(scope) {
                Modifier
                    .size(38.dp)
                    .constrainAs(refIcon) {
                        centerVerticallyTo(parent)
                        start.linkTo(parent.start, 20.dp)
                    }
            }
        )
        Text(
            text = text,
            modifier = with(scope) {
                Modifier.constrainAs(refText) {
                    centerVerticallyTo(parent)
                    end.linkTo(parent.end, 20.dp)
                }
            },
            style = TextStyle(
                color = colorResource(R.color.gl_black_60),
                fontSize = 14.sp,
                fontWeight = FontWeight.W600
            )
        )
        // When the hashes match, no callback is scheduled for this pass.
        if (scope.helpersHashCode != helpersHashCode) {
            // SideEffect runs the callback after this composition is applied, not during
            // composition itself.
            SideEffect(onHelpersChanged)
        }
    }

}
