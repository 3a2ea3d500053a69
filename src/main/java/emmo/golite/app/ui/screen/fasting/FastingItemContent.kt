/*
 * Renders one fasting plan card as a lazy list item and marks it selected when it equals the
 * shared selectedFastingType state. Tapping the card either writes that plan into the state or
 * opens the VIP screen, so the state only ever holds plans that passed that check.
 */
package emmo.golite.app.ui.screen.fasting

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.constant.FastingType
import emmo.golite.app.expand.navigateToVip

class FastingItemContent(private val items: List<FastingType>, private val navController: NavHostController, private val selectedFastingType: MutableState<FastingType>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // The index must be within items, or the lookup throws.
        val type = items[index]
        FastingPlanCard(
            type,
            selectedFastingType.value == type,
            {
                // Non-custom plans require VIP; otherwise the VIP screen is opened
                if (type.isCustom || F.isVip()) {
                    selectedFastingType.value = type
                } else {
                    navController.navigateToVip()
                }
            }
        )
        // Every card gets a trailing 10 dp gap, including the last one.
        Spacer(modifier = Modifier.width(10.dp))
    }
}
