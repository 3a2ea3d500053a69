/*
 * Closes the membership screen after a successful purchase, restore or redemption. It can first
 * report a pay_success event, then reloads the user from the server while loading is shown, then
 * shows the given message and pops the back stack.
 */
package emmo.golite.app.ui.screen.more

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.utils.UploadEventManager
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast
import kotlinx.coroutines.CoroutineScope

/** 刷新用户并返回的 action：支付成功时上报事件，刷新用户信息后吐司并返回。 */
internal class VipRefreshUserAndFinishAction(
    private val isPaySuccess: Boolean,
    private val context: Context,
    private val messageResId: Int,
    private val navController: NavHostController,
    private val currentPayType: MutableState<PayType>,
    private val products: MutableState<List<TProduct>>,
    private val selectedIndex: MutableState<Int>,
    private val showLoading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isPaySuccess) {
            val eventProps =
                HashMap<String, String>().apply {
                    // pay_platform is the enum name, for example ALIPAY; pay_product is the title
                    // of the product at selectedIndex in the products list.
                    put("pay_platform", currentPayType.value.name)
                    put("pay_product", products.value[selectedIndex.value].productTitle)
                }
            UploadEventManager.uploadEvent("pay_success", eventProps)
        }
        showLoading.value = true
        // The toast and the back navigation come only after this call returns.
        UserStore.updateUserInfoFromServer()
        showLoading.value = false

        GlobalTopToast.showMessage(context.getString(messageResId))
        navController.popBackStack()
    }
}
