package emmo.golite.app.view.dialog

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

import emmo.golite.app.constant.GLColor

/**
 * Builds a 200×50 dp pill with rounded corners and a shadow, with the icon 20 dp from the start
 * and the text 20 dp from the end.
 */
internal fun EditWeightHintContent(@DrawableRes icon: Int, text: String): @Composable () -> Unit {
    class EditWeightHintContent1 : @Composable () -> Unit {

        @Composable
        override fun invoke() {
            val modifier = Modifier
                .width(200.dp)
                .height(50.dp)
                .shadow(5.dp, RoundedCornerShape(25.dp), spotColor = Color(0xB3000000))
                .background(GLColor.bg, RoundedCornerShape(25.dp))
            val density = LocalDensity.current
            // These are remembered so the measure policy and the content keep using the same
            // instances across recompositions.
            val measurer = remember { Measurer2(density) }
            val scope = remember { ConstraintLayoutScope() }
            val remeasureRequesterState = remember { mutableStateOf(false) }
            val constraintSet = remember { ConstraintSetForInlineDsl(scope) }
            // Under neverEqualPolicy, assigning Unit again still counts as a change and notifies
            // readers.
            val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
            // 257 is the optimization level handed to the constraint solver
            val measurePolicy = remember(measurer, 257) {
                MeasurePolicy { measurables, constraints ->
                    contentTracker.value
                    val layoutSize = measurer.performMeasure(
                        constraints,
                        layoutDirection,
                        constraintSet,
                        measurables,
                        257
                    )
                    // Read here so that a toggle from RemeasureAction causes this layout to
                    // measure again.
                    remeasureRequesterState.value
                    layout(layoutSize.width, layoutSize.height) {
                        with(measurer) { performLayout(measurables) }
                    }
                }
            }
            val onHelpersChanged = remember { RemeasureAction(remeasureRequesterState, constraintSet) }
            val designInfoProvider = remember(measurer) { SetDesignInfoProvider(measurer) }
            MultiMeasureLayout(
                modifier = modifier.semantics(properties = designInfoProvider),
                content = ConstrainedContent(contentTracker, scope, onHelpersChanged, icon, text),
                measurePolicy = measurePolicy
            )
        }

    }

    return EditWeightHintContent1()
}
