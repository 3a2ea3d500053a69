/*
 * Wraps a ConstraintLayout measurer as a placement lambda by capturing the children and their
 * measured placeables.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class UserInfoPlacementBlock(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>,
) : Function1<Placeable.PlacementScope, Unit> {
    /**
     * Positions every captured placeable within the given scope.
     */
    override fun invoke(scope: Placeable.PlacementScope) {
        this.measurer.performLayout(scope, this.measurables, this.placeableMap)
    }
}
