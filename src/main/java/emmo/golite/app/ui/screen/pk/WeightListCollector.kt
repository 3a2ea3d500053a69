/*
 * On each emitted trigger, refreshes both sides' weight list for the PK room through the view
 * model and writes it into Compose state.
 */
package emmo.golite.app.ui.screen.pk

import androidx.compose.runtime.MutableState
import emmo.golite.app.entity.net.result.PkRoom
import emmo.golite.app.entity.net.result.PkRoomBothWeightItem
import emmo.golite.app.viewmodel.PkViewModel
import kotlinx.coroutines.flow.FlowCollector

class WeightListCollector<T>(
    private val pkRoom: PkRoom?,
    private val viewModel: PkViewModel,
    private val weightList: MutableState<List<PkRoomBothWeightItem>>
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // When the room or its id is null, nothing is requested and the list is left unchanged.
        pkRoom?.pkRoomId?.let { roomId ->
            viewModel.listPkRoomBothWeight(roomId) { result ->
                weightList.value = result.pkRoomBothWeightList
            }
        }
    }
}
