/*
 * Renders the VIP purchase screen and wires its taps to action objects launched on one
 * composition-bound coroutine scope. VipScreen keeps all page state in remembered MutableState
 * values: the product list, the selected card, the pay type, the order numbers and the sheet and
 * loading flags. It passes the state holders themselves into the actions, which lets an action
 * update them after the tap that launched it. Product data flows one way: a single fetch fills
 * products, and that list drives the product cards, the enabled state of the buy button and the
 * product handed to the pay action. The smaller composables below draw the section titles, pay
 * rows, product cards, review cards and tag pills.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.TProductsListParams
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.entity.net.result.TProductsListResult
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack60
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.LoadingDialog
import emmo.golite.app.view.VipBadge
import emmo.golite.app.view.dialog.BottomConfirmDialog
import emmo.golite.app.view.dialog.RedeemCodeBottomSheet
import emmo.golite.base.view.CustomBottomSheet
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * VIP page: the product cards from the server, the pay method, the feature list and reviews. Buying
 * creates an order on the server and hands it to WeChat or Alipay; restore and redeem ask the
 * server too. Only the server decides VIP: every success path refreshes the user from it.
 */
@Composable
fun VipScreen() {
    // In the Android Studio preview the screen uses a throwaway NavController instead of reading
    // LocalNavController, and the product fetch returns early. The preview therefore shows the two
    // placeholder cards and a disabled buy button.
    val isPreview = LocalInspectionMode.current
    val navController = if (isPreview) rememberNavController() else LocalNavController.current
    val context = LocalContext.current
    // The scope is bound to this composition, so every action launched from it is cancelled when
    // the screen leaves the composition, including one still waiting on the network.
    val scope = rememberCoroutineScope()

    // Stays empty until the fetch succeeds. An empty list both selects the placeholder cards and
    // disables the buy button.
    val products = remember { mutableStateOf<List<TProduct>>(emptyList()) }
    // Index into products, not into the placeholder list. It starts at 0, so the first card is
    // selected by default, and it is handed with the tapped index to VipSelectIndexAction.
    val selectedIndex = remember { mutableStateOf(0) }
    // Read when the buy button is tapped to choose between the WeChat and Alipay actions. The
    // refresh, pay and query actions also receive the holder itself.
    val currentPayType = remember { mutableStateOf(PayType.WECHAT) }
    // The trade number holder is handed to both pay actions and to the payment query. The order
    // number holder below reaches only VipPayQueryAction.
    val currentOutTradeNo = remember { mutableStateOf("") }
    val currentOrderNo = remember { mutableStateOf("") }
    // Shared spinner flag. The actions receive the holder, and the LoadingDialog at the bottom
    // renders it.
    val showLoading = remember { mutableStateOf(false) }
    // Among the actions only VipAliPayAction receives this flag, so only the Alipay path can open
    // the paid-or-unpaid sheet from an action.
    val showPayResultSheet = remember { mutableStateOf(false) }
    val showRedeemSheet = remember { mutableStateOf(false) }

    // Refreshes the user from the server, then toasts the message and leaves the page.
    val refreshUserAndFinish: (Int, Boolean) -> Job = { messageResId, isPaySuccess ->
        scope.launch(
            block = VipRefreshUserAndFinishAction(
                isPaySuccess, context, messageResId, navController, currentPayType, products,
                selectedIndex, showLoading
            )
        )
    }

    // Keyed on Unit, so the product list is requested once when the screen enters the composition,
    // not on each recomposition.
    LaunchedEffect(Unit) {
        if (isPreview) return@LaunchedEffect
        val response: ApiResponse<TProductsListResult> = try {
            val entity = NetKits.create(GLService::class.java).getTProductsList(TProductsListParams())
            // The code mapping mirrors Api.request, except that a null payload becomes a default
            // TProductsListResult rather than an EmptyResult.
            when (entity.code) {
                200 -> ApiResponse.Ok(entity.data ?: TProductsListResult(), entity.msg)
                1103, 14033 -> {
                    UserStore.localLogout()
                    ApiResponse.BizError(entity.code, entity.msg)
                }
                else -> ApiResponse.BizError(entity.code, entity.msg)
            }
        } catch (e: Exception) {
            // Either way the result is discarded below, because only an Ok response changes
            // products.
            if (e is HttpException) ApiResponse.OtherError(e.code(), e) else ApiResponse.OtherError(0, e)
        }
        // On failure the placeholder cards stay and the buy button stays disabled.
        if (response is ApiResponse.Ok) {
            // Replaces the whole list in one write, which recomposes the cards and enables the buy
            // button. selectedIndex is left as it is.
            products.value = response.data.list
        }
    }

    // Rebuilt on every recomposition from string resources. The tag row below shows them in this
    // order.
    val tags = listOf(
        stringResource(R.string.vip_tag_high_rating),
        stringResource(R.string.vip_tag_scientific),
        stringResource(R.string.vip_tag_ai_weight),
        stringResource(R.string.vip_tag_easy_start),
        stringResource(R.string.vip_tag_health_sync),
        stringResource(R.string.vip_tag_pro_team),
        stringResource(R.string.vip_tag_hot_review),
    )
    // Nine features, laid out below three to a row, each an icon resource and its title.
    val features = listOf(
        FeatureItem(R.mipmap.ic_vip_ai_coach, stringResource(R.string.vip_feature_ai_coach)),
        FeatureItem(R.mipmap.ic_vip_sparkles, stringResource(R.string.vip_feature_ai_camera)),
        FeatureItem(R.mipmap.ic_vip_chart, stringResource(R.string.vip_feature_chart)),
        FeatureItem(R.mipmap.ic_vip_timer, stringResource(R.string.vip_feature_fasting)),
        FeatureItem(R.mipmap.ic_vip_target, stringResource(R.string.vip_feature_goal)),
        FeatureItem(R.mipmap.ic_vip_history, stringResource(R.string.vip_feature_history)),
        FeatureItem(R.mipmap.ic_vip_calendar, stringResource(R.string.vip_feature_report)),
        FeatureItem(R.mipmap.ic_vip_photo, stringResource(R.string.vip_feature_photo)),
        FeatureItem(R.mipmap.ic_vip_more, stringResource(R.string.vip_feature_more)),
    )
    // An empty username means the review card shows no name line, because VipReviewCard draws the
    // name only when it is not empty.
    val reviews = listOf(
        ReviewData("", stringResource(R.string.vip_review_1)),
        ReviewData("", stringResource(R.string.vip_review_2)),
        ReviewData(stringResource(R.string.vip_review_user_3), stringResource(R.string.vip_review_3)),
        ReviewData(stringResource(R.string.vip_review_user_4), stringResource(R.string.vip_review_4)),
        ReviewData("", stringResource(R.string.vip_review_5)),
        ReviewData("", stringResource(R.string.vip_review_6)),
        ReviewData(stringResource(R.string.vip_review_user_7), stringResource(R.string.vip_review_7)),
    )

    GLBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // The close icon only pops this screen. The right-hand text starts a purchase restore.
            GLTitleBar(
                style = BackIconStyle.Close,
                onBack = { navController.popBackStack() },
                customRight = {
                    Text(
                        text = stringResource(R.string.vip_restore_purchase),
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .glScaleClick {
                                // The restore action gets refreshUserAndFinish as its callback, so
                                // it can end in the same refresh-and-leave path as a payment.
                                scope.launch(block = VipRestorePurchaseAction(refreshUserAndFinish, context))
                            },
                        color = colorGLBlack60,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                    )
                }
            )
            // weight(1f) gives the scrolling column whatever height the title bar and buy button
            // leave. This keeps the button pinned at the bottom instead of scrolling away.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "GoLite", color = colorGLBlack, fontSize = 28.sp, fontFamily = fontRoundedHeavy)
                    Spacer(Modifier.width(4.dp))
                    VipBadge()
                }
                Spacer(Modifier.height(12.dp))
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The item renderer is built once per LazyRow content pass, then called with
                    // the LazyItemScope and index for each tag that gets composed.
                    val tagItem = VipBadgeTagsItem(tags)
                    items(
                        count = tags.size,
                        key = VipBadgeTagsKey({ i, _ -> i }, tags),
                        contentType = VipBadgeTagsType(tags),
                    ) { i -> tagItem(this, i) }
                }
                Spacer(Modifier.height(20.dp))
                // Two empty cards stand in until the products arrive.
                val productItems: List<TProduct?> = products.value.ifEmpty { listOf(null, null) }
                // While products is empty, productItems holds two nulls, so count is 2 and the row
                // draws two placeholder cards. After a fetch with three products, count becomes 3.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // selectedIndex.value is read here, so a new selection recomposes the row with
                    // the new highlighted card. The tap callback launches VipSelectIndexAction
                    // rather than writing the state inline.
                    val productItem = VipProductCardsItem(productItems, selectedIndex.value) { i ->
                        scope.launch(block = VipSelectIndexAction(i, selectedIndex))
                    }
                    items(
                        count = productItems.size,
                        key = VipProductCardsKey({ i, _ -> i }, productItems),
                        contentType = VipProductCardsType(productItems),
                    ) { i -> productItem(this, i) }
                }
                Spacer(Modifier.height(24.dp))
                VipSectionTitle(stringResource(R.string.vip_pay_method))
                // The two pay rows act as a radio pair: each compares currentPayType with its own
                // value to show the check mark, and sets it on tap.
                VipPayTypeRow(R.mipmap.ic_pay_wechat, stringResource(R.string.vip_pay_wechat), currentPayType.value == PayType.WECHAT) {
                    currentPayType.value = PayType.WECHAT
                }
                VipPayTypeRow(R.mipmap.ic_pay_ali, stringResource(R.string.vip_pay_alipay), currentPayType.value == PayType.ALIPAY) {
                    currentPayType.value = PayType.ALIPAY
                }
                Spacer(Modifier.height(24.dp))
                VipSectionTitle(stringResource(R.string.vip_unlock))
                // Three features to a row.
                features.chunked(3).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
                        // Each feature column has weight 1f, so nine features chunked by three
                        // give three rows of equal thirds. A shorter last chunk would spread its
                        // columns over the full width.
                        row.forEach { feature ->
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                GLResImage(feature.iconRes, modifier = Modifier.size(36.dp))
                                Spacer(Modifier.height(6.dp))
                                Text(text = feature.title, color = colorGLBlack, fontSize = 12.sp, fontWeight = FontWeight.W600)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(24.dp))
                VipSectionTitle(stringResource(R.string.vip_real_reviews))
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    val reviewItem = VipReviewCardsItem(reviews)
                    items(
                        count = reviews.size,
                        key = VipReviewCardsKey({ i, _ -> i }, reviews),
                        contentType = VipReviewCardsType(reviews),
                    ) { i -> reviewItem(this, i) }
                }
                Spacer(Modifier.height(24.dp))
                // Only opens the redeem sheet. The code itself is sent from
                // RedeemCodeBottomSheet's onRedeemClick below.
                Text(
                    text = stringResource(R.string.vip_redeem_code),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .glScaleClick { showRedeemSheet.value = true },
                    color = colorGLBlack60,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W600,
                    textDecoration = TextDecoration.Underline,
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.vip_footer_notice),
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = colorGLBlack60,
                    fontSize = 11.sp,
                )
                Spacer(Modifier.height(20.dp))
            }
            // enabled tracks products, so the button cannot fire before the fetch succeeds. Inside
            // onClick, getOrNull still guards the index: if selectedIndex were 2 with only two
            // products, the tap would do nothing.
            BottomActionButton(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 12.dp),
                text = stringResource(R.string.vip_unlock_now),
                enabled = products.value.isNotEmpty(),
                onClick = {
                    val product = products.value.getOrNull(selectedIndex.value) ?: return@BottomActionButton
                    if (currentPayType.value == PayType.WECHAT) {
                        // Both pay actions receive the selected product, the shared trade number
                        // holder and refreshUserAndFinish. The Alipay branch is taken for any pay
                        // type other than WECHAT.
                        scope.launch(
                            block = VipWxPayAction(
                                context, showLoading, product, currentOutTradeNo, currentPayType, refreshUserAndFinish
                            )
                        )
                    } else {
                        scope.launch(
                            block = VipAliPayAction(
                                context, showLoading, product, currentOutTradeNo, currentPayType,
                                showPayResultSheet, refreshUserAndFinish
                            )
                        )
                    }
                }
            )
        }
    }

    // Asks whether the payment went through; "paid" queries the order on the server.
    CustomBottomSheet(show = showPayResultSheet.value, onDismiss = { showPayResultSheet.value = false }) {
        // Confirming hides the sheet before launching VipPayQueryAction, which gets both order
        // number holders to look up the payment.
        BottomConfirmDialog(
            title = stringResource(R.string.pay_result_title),
            message = stringResource(R.string.pay_result_subtitle),
            noText = stringResource(R.string.pay_result_unpaid),
            yesText = stringResource(R.string.pay_result_paid),
            onClose = { showPayResultSheet.value = false },
            onConfirm = {
                showPayResultSheet.value = false
                scope.launch(
                    block = VipPayQueryAction(
                        refreshUserAndFinish, context, showLoading, currentPayType, currentOutTradeNo, currentOrderNo
                    )
                )
            }
        )
    }

    // Each redeem tap launches a new VipRedeemCodeAction with the entered code. This screen does
    // not close the sheet itself on redeem.
    RedeemCodeBottomSheet(
        visible = showRedeemSheet.value,
        onDismiss = { showRedeemSheet.value = false },
        onRedeemClick = { code ->
            scope.launch(block = VipRedeemCodeAction(refreshUserAndFinish, context, code))
        }
    )

    // Dismissing only clears the flag; the action that raised it keeps running on scope.
    LoadingDialog(visible = showLoading.value, onDismissRequest = { showLoading.value = false })
}

/**
 * Its 20dp side padding lines the title up with the 20dp content padding of the rows and lists
 * around it.
 */
@Composable
private fun VipSectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
        color = colorGLBlack,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Modifier order matters here. The first padding is an outer margin, clip then bounds the white
 * background and the tap effect to the rounded shape, and the last padding insets the content
 * inside it.
 */
@Composable
private fun VipPayTypeRow(icon: Int, title: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .glScaleClick(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GLResImage(icon, modifier = Modifier.size(26.dp))
        Spacer(Modifier.width(10.dp))
        Text(text = title, modifier = Modifier.weight(1f), color = colorGLBlack, fontSize = 15.sp, fontWeight = FontWeight.W600)
        // The title's weight(1f) fills the row, so the check mark appears at the far end without
        // shifting the icon or the title.
        if (selected) {
            GLResImage(R.mipmap.ic_pay_select, modifier = Modifier.size(22.dp))
        }
    }
}

/** A product card: title, price (the discount price when there is one) and the cover line. */
@Composable
internal fun VipProductCard(product: TProduct, selected: Boolean, onClick: () -> Unit) {
    // Same look as the empty placeholder card in VipProductCardsItem.
    val bg = if (selected) colorGLOrange.copy(alpha = 0.08f) else Color.White
    val border = if (selected) colorGLOrange else Color(0xFFF5F5F5)
    // Example: originalPrice 30 with discountPrice 18 shows ￥18.00 large and ￥30.00 struck through
    // below it. With no discount, only ￥30.00 appears.
    val price = product.discountPrice ?: product.originalPrice
    Column(
        modifier = Modifier
            .widthIn(min = 190.dp)
            .height(140.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(bg)
            .border(3.dp, border, RoundedCornerShape(24.dp))
            .glScaleClick(onClick = onClick)
            .padding(14.dp),
    ) {
        Text(text = product.productTitle, color = colorGLBlack, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        Text(text = String.format("￥%.2f", price), color = colorGLBlack, fontSize = 24.sp, fontFamily = fontRoundedHeavy)
        if (product.discountPrice != null) {
            Text(
                text = String.format("￥%.2f", product.originalPrice),
                color = colorGLBlack60,
                fontSize = 12.sp,
                textDecoration = TextDecoration.LineThrough,
            )
        }
        // The card height is fixed at 140dp, and this spacer takes the leftover space so the cover
        // line sits at the bottom.
        Spacer(Modifier.weight(1f))
        Text(text = product.coverName ?: "", color = colorGLOrange, fontSize = 12.sp, fontWeight = FontWeight.W600)
    }
}

@Composable
internal fun VipReviewCard(review: ReviewData) {
    Column(
        modifier = Modifier
            .width(260.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(16.dp)
    ) {
        Row {
            // Every review shows five stars; the count is fixed here, not taken from ReviewData.
            repeat(5) { GLResImage(R.mipmap.ic_vip_ios_star, modifier = Modifier.size(14.dp)) }
        }
        Spacer(Modifier.height(8.dp))
        Text(text = review.content, color = colorGLBlack, fontSize = 13.sp)
        if (review.username.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(text = review.username, color = colorGLBlack60, fontSize = 12.sp, fontWeight = FontWeight.W600)
        }
    }
}

@Composable
internal fun VipTagPill(text: String) {
    // RoundedCornerShape(50) means 50 percent corners, which rounds the short ends fully into a
    // pill.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(colorGLOrange.copy(alpha = 0.12f))
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(text = text, color = colorGLOrange, fontSize = 12.sp, fontWeight = FontWeight.W600)
    }
}

/**
 * The preview goes through the isPreview branches of VipScreen, so no request is made.
 */
@Preview
@Composable
fun VipScreenPreview() {
    VipScreen()
}
