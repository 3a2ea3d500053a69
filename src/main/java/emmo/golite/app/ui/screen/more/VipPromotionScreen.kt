/*
 * Shows a full-screen VIP promotion in which a message, an animated discount badge and a price
 * card appear in timed steps, confetti fires, and the yearly VIP product is fetched from the
 * network. VipPromotionScreen holds the shared state and passes it down. contentVisible starts
 * VipPromotionCenterContent's staged animation, and the fetched TProduct fills both the badge's
 * discount figure and VipPromotionBottomCard's prices. Until a successful response arrives, the
 * badge shows 20% and the card shows placeholders with its buy button disabled. Skip and buy both
 * pop this screen before navigating to the Vip route, so going back from Vip does not land here
 * again.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.entity.BaseEntity
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.colorGLOrange3
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.GoLiteTheme
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.BackIconStyle
import emmo.golite.app.view.GLBackground
import emmo.golite.app.view.GLTitleBar
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.BottomActionButton
import emmo.golite.app.view.shimmer
import io.github.vinceglb.confettikit.compose.ConfettiKit
import io.github.vinceglb.confettikit.core.Party
import io.github.vinceglb.confettikit.core.Position
import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.models.Shape
import kotlinx.coroutines.delay
import retrofit2.HttpException
import kotlin.time.Duration.Companion.seconds

@Composable
fun VipPromotionScreen() {
    val isPreview = LocalInspectionMode.current
    // Preview renders use a locally remembered controller instead of LocalNavController.
    // Navigation calls in a preview then act on that throwaway controller.
    val controller = when {
        isPreview -> rememberNavController()
        else -> LocalNavController.current
    }

    var contentVisible by remember { mutableStateOf(false) }
    var showConfetti by remember { mutableStateOf(false) }
    var yearVipInfo by remember { mutableStateOf<TProduct?>(null) }

    // Runs once when the screen enters composition. Content appears at about 300 ms and confetti
    // at about 800 ms, and only then does the request start. yearVipInfo therefore stays null for
    // at least 800 ms, and the card slides in showing placeholders.
    LaunchedEffect(Unit) {
        delay(300)
        contentVisible = true
        delay(500)
        showConfetti = true
        val response: ApiResponse<TProduct> = try {
            val entity: BaseEntity<TProduct> =
                NetKits.create(GLService::class.java).getYearVipInfo(BaseParams())
            when (entity.code) {
                // A 200 with null data still counts as success, using a TProduct built through its
                // no-arg constructor. Its fields then decide what the card shows.
                200 -> ApiResponse.Ok(entity.data ?: TProduct::class.java.newInstance(), entity.msg)
                // session expired codes
                1103, 14033 -> {
                    // Logs out locally, then reports the failure like any other business error.
                    // This screen takes no further action on it.
                    UserStore.localLogout()
                    ApiResponse.BizError(entity.code, entity.msg)
                }
                else -> ApiResponse.BizError(entity.code, entity.msg)
            }
        } catch (e: Exception) {
            // Retrofit's HttpException carries the HTTP status. Any other failure, such as a
            // network or parsing error, is reported with code 0.
            if (e is HttpException) {
                ApiResponse.OtherError(e.code(), e)
            } else {
                ApiResponse.OtherError(0, e)
            }
        }
        // Only a successful response updates the state. Business errors and exceptions leave
        // yearVipInfo null, so the card keeps its placeholders and disabled button; nothing here
        // retries.
        if (response is ApiResponse.Ok) {
            yearVipInfo = response.data
        }
    }
    GLBackground(
        modifier = Modifier.fillMaxSize(),
        color = Color(0xFFFFF6E3)
    ) {
        // The confetti is composed after the Column inside this Box, so it draws over the title
        // bar and all the content.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Close and the skip action both pop this screen. Skip then navigates to Vip, and
                // the order matters: popping first keeps the promotion off the back stack beneath
                // Vip.
                GLTitleBar(
                    modifier = Modifier.statusBarsPadding(),
                    style = BackIconStyle.Close,
                    title = "",
                    onBack = {
                        controller.popBackStack()
                    },
                    customRight = {
                        TextButton(onClick = {
                            controller.popBackStack()
                            controller.navigate(Screen.Vip.route)
                        }) {
                            Text(
                                text = stringResource(R.string.vip_promotion_skip),
                                color = Color.White,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.W600,
                            )
                        }
                    }
                )

                // 内容区域
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .padding(horizontal = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(30.dp))
                    // 顶部区域 - 结语
                    AnimatedVisibility(
                        visible = contentVisible,
                        enter = fadeIn(animationSpec = tween(500)),
                        exit = fadeOut(animationSpec = tween(300))
                    ) {
                        Text(
                            text = stringResource(R.string.vip_promotion_message),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    // 中部区域 - 老司机动画
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // 20 is shown whenever yearVipInfo?.discountRate evaluates to null, for
                        // example before the product has loaded.
                        VipPromotionCenterContent(contentVisible, yearVipInfo?.discountRate ?: 20)
                    }
                    Spacer(Modifier.height(30.dp))
                    // The card starts offset by half its own height and slides up over 500 ms. It
                    // shares contentVisible with the message, so both appear together.
                    AnimatedVisibility(
                        visible = contentVisible,
                        enter = slideInVertically(
                            animationSpec = tween(500, easing = FastOutSlowInEasing)
                        ) { it / 2 }
                    ) {
                        // Buying reuses the skip navigation; this screen starts no purchase flow
                        // itself.
                        VipPromotionBottomCard(yearVipInfo, {
                            controller.popBackStack()
                            controller.navigate(Screen.Vip.route)
                        })
                    }
                    Spacer(Modifier.height(30.dp))
                }
            }
            // 礼花特效
            if (showConfetti) {
                // showConfetti is never reset here, so the single confetti burst stays composed
                // until the screen leaves.
                ConfettiKit(
                    modifier = Modifier.fillMaxSize(),
                    parties = vipPromotionConfetti(),
                )
            }
        }
    }
}

/**
 * Runs a three-stage animation keyed off contentVisible. At t = 0 the cartoon scales from 0 to 1
 * over 500 ms. At 500 ms stage2 cross-fades the logo out and the discount text in, while two
 * polygon copies rotate to 40° and 80°. At 1000 ms stage3 adds a pulsing polygon ring behind
 * everything. Three randomly placed stars sit in the background throughout.
 */
@Composable
private fun VipPromotionCenterContent(contentVisible: Boolean, discountRate: Int) {
    var stage2 by remember { mutableStateOf(false) }
    // Restarts whenever contentVisible changes, but only a true value schedules stage2. The 500 ms
    // delay matches the scale-in tween, so stage2 begins just as the cartoon reaches full size.
    LaunchedEffect(contentVisible) {
        if (contentVisible) {
            delay(500)
            stage2 = true
        }
    }
    val scale by animateFloatAsState(
        targetValue = if (contentVisible) 1f else 0f,
        animationSpec = tween(500),
        label = "scale"
    )
    // The logo fade and the text fade use the same 500 ms tween in opposite directions, which
    // gives a cross-fade; at its midpoint both are at 0.5.
    val alpha by animateFloatAsState(
        targetValue = if (stage2) 0f else 1f,
        animationSpec = tween(500),
        label = "logoAlpha"
    )
    val alpha2 by animateFloatAsState(
        targetValue = if (stage2) 1f else 0f,
        animationSpec = tween(500),
        label = "textAlpha"
    )
    // Together with the unrotated base copy, these targets leave three polygons spaced 40° apart.
    // The pulsing ring below uses the same fixed angles.
    val rotation1 by animateFloatAsState(
        targetValue = if (stage2) 40f else 0f,
        animationSpec = tween(500),
        label = "rotation1"
    )
    val rotation2 by animateFloatAsState(
        targetValue = if (stage2) 80f else 0f,
        animationSpec = tween(500),
        label = "rotation2"
    )

    var stage3 by remember { mutableStateOf(false) }
    // stage3 follows 500 ms after stage2, once the rotation and cross-fade have finished.
    LaunchedEffect(stage2) {
        if (stage2) {
            delay(500)
            stage3 = true
        }
    }

    // The infinite transition runs from first composition, but its values are seen only once
    // stage3 adds the ring.
    val transition = rememberInfiniteTransition(label = "pulse")
    // The scale and alpha loops share a duration and easing, so they stay in step. Each 1800 ms
    // cycle grows the ring from 1.0 to 1.3 while fading it from 0.8 to 0, then jumps back to the
    // start.
    val flashScale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseScale"
    )

    val flashAlpha by transition.animateFloat(
        initialValue = 0.8f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseAlpha"
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp),
        contentAlignment = Alignment.Center
    ) {
        // These layers are composed before the cartoon Box, so they draw beneath it.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (stage3) {
                // The ring is 295 dp against the cartoon's 255 dp, so it starts 20 dp beyond each
                // edge. At 1.3 scale it reaches about 383.5 dp, wider than the 300 dp container
                // height.
                Box(
                    modifier = Modifier
                        .size(295.dp)
                        .scale(flashScale)
                        .alpha(flashAlpha),
                    contentAlignment = Alignment.Center
                ) {
                    GLResImage(
                        R.mipmap.ic_polygon,
                        modifier = Modifier.fillMaxSize(),
                    )
                    GLResImage(
                        R.mipmap.ic_polygon,
                        modifier = Modifier.fillMaxSize().rotate(40f),
                    )
                    GLResImage(
                        R.mipmap.ic_polygon,
                        modifier = Modifier.fillMaxSize().rotate(80f),
                    )
                }
            }
            // 五角星
            repeat(3) { index ->
                key(index) {
                    // remember inside key(index) keeps each star's random values across
                    // recompositions; they are drawn again only when the screen re-enters
                    // composition. Each axis independently picks ±80–120 dp, so every star lands
                    // in one of four diagonal regions. For example, x = -95 and y = 110 places a
                    // star lower left, never within 80 dp of centre on either axis.
                    val offsetX = remember { if (listOf(true, false).random()) (-120..-80).random().dp else (80..120).random().dp }
                    val offsetY = remember { if (listOf(true, false).random()) (-120..-80).random().dp else (80..120).random().dp }
                    val size = remember { (12..22).random().dp }
                    // The integer range 30..80 divided by 100f gives an opacity between 0.30 and
                    // 0.80.
                    val alpha = remember { (30..80).random() / 100f }
                    GLResImage(
                        R.mipmap.ic_star_7,
                        modifier = Modifier.offset(
                            offsetX,
                            offsetY,
                        ).size(size)
                        .alpha(alpha),
                        color = Color(0xFFFF7B3E)
                    )
                }
            }

        }
        // 卡通
        Box(
            modifier = Modifier
                .scale(scale)
                .size(255.dp),
            contentAlignment = Alignment.Center
        ) {
            GLResImage(
                R.mipmap.ic_polygon,
                modifier = Modifier.fillMaxSize(),
            )
            GLResImage(
                R.mipmap.ic_polygon,
                modifier = Modifier.fillMaxSize().rotate(rotation1),
            )
            GLResImage(
                R.mipmap.ic_polygon,
                modifier = Modifier.fillMaxSize().rotate(rotation2),
            )
            GLResImage(
                R.mipmap.ic_group_41,
                modifier = Modifier.fillMaxSize().alpha(alpha),
            )
            // 文本
            Column(
                modifier = Modifier.alpha(alpha2),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The discount value is shown as a plain integer with a percent sign; for example,
                // 20 becomes "20%".
                Text(
                    text = "$discountRate%",
                    modifier = Modifier.shimmer(colorGLOrange.copy(alpha = 0.5f), 2000),
                    color = Color(0xFFFFEEE1),
                    fontSize = 68.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = fontRoundedHeavy,
                )
                Text(
                    text = stringResource(R.string.vip_promotion_discount),
                    color = Color(0xFFFFEEE1),
                    fontSize = 25.sp,
                    fontWeight = FontWeight.W600,
                )
            }
        }
    }
}

/**
 * Derives every displayed price from one nullable product. A null product shows "--" placeholders
 * and disables the buy button; otherwise function runs when the button is pressed.
 */
@Composable
private fun VipPromotionBottomCard(
    product: TProduct?,
    function: () -> Unit
) {
    // Validity checks only for a non-null product. A product whose prices are missing or zero
    // still enables the button.
    val valid = product != null
    // Falls back to originalPrice when there is no discountPrice, so an undiscounted product shows
    // its full price as the current price.
    val currentPrice = product?.discountPrice ?: product?.originalPrice
    val originalPrice = product?.originalPrice
    // A non-empty coverName takes priority over the computed monthly figure.
    val monthlyPrice = product?.coverName ?: ""
    // A monthly figure is derived only for a 365-unit product with a positive price. For example,
    // 118.8 / 12 gives 9.9, which is formatted as 9.90.
    val monthlyPrice2 = if (product != null && product.productAmount == 365 && currentPrice != null && currentPrice > 0) {
        currentPrice / 12
    } else null
    Column(modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
        .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The strikethrough original price is always laid out but is made invisible unless a
        // discount exists and the original price is positive. This keeps the card's height fixed
        // whether or not the price is crossed out.
        Text(
            text = if (originalPrice != null && originalPrice > 0)
                stringResource(R.string.vip_promotion_origin_price, String.format("￥%.2f", originalPrice))
            else "--",
            modifier = Modifier.alpha(
                if (product?.discountPrice != null && originalPrice != null && originalPrice > 0) 1f else 0f
            ),
            color = colorGLOrange3,
            fontSize = 15.sp,
            fontWeight = FontWeight.W700,
            textDecoration = TextDecoration.LineThrough,
            lineHeight = 15.sp,
        )
        Spacer(Modifier.height(11.dp))
        Text(
            text = if (currentPrice != null && currentPrice > 0)
                stringResource(R.string.vip_promotion_current_price, String.format("￥%.2f", currentPrice))
            else "--",
            color = colorGLOrange2,
            fontSize = 26.sp,
            fontFamily = fontRoundedHeavy,
            lineHeight = 26.sp,
        )
        Spacer(Modifier.height(11.dp))
        Text(
            text = monthlyPrice.ifEmpty {
                if (monthlyPrice2 != null && monthlyPrice2 > 0) {
                    String.format("每月仅￥%.2f", monthlyPrice2)
                } else {
                    "--"
                }
            },
            color = colorGLOrange3,
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
        )
        Spacer(Modifier.height(40.dp))
        // The button is disabled while the product is null, and onClick checks valid again before
        // calling function.
        BottomActionButton(
            text = stringResource(R.string.vip_promotion_buy),
            enabled = valid,
            onClick = {
                if (valid) {
                    function()
                }
            },
        )
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Emits one burst from the horizontal centre, a tenth of the height above the top edge. Because
 * the spread is 360, the angle of 90 still allows every direction. Up to 100 circles are released
 * over 3 seconds, each starting at a speed between 0 and 30 and slowed by damping 0.9.
 */
private fun vipPromotionConfetti(): List<Party> {
    return listOf(
        Party(
            angle = 90,
            spread = 360,
            speed = 0f,
            maxSpeed = 30f,
            damping = 0.9f,
            colors = listOf(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF, 0x31A89C, 0x0092FF),
            shapes = listOf(Shape.Circle),
            position = Position.Relative(0.5, -0.1),
            emitter = Emitter(duration = 3.seconds).max(100)
        )
    )
}

/**
 * Renders the screen on a Pixel 5 frame inside GoLiteTheme. Inspection mode makes the screen use
 * its own remembered nav controller.
 */
@Preview(showBackground = true, device = Devices.PIXEL_5)
@Composable
private fun VipPromotionScreenPreview() {
    GoLiteTheme {
        VipPromotionScreen()
    }
}
