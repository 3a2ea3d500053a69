/*
 * When run, stores the index captured at construction into the shared selectedIndex state; the
 * scope argument is not used.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** 选中商品的 action：设置 selectedIndex。 */
internal class VipSelectIndexAction(
    private val index: Int,
    private val selectedIndex: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        selectedIndex.value = index
    }
}
