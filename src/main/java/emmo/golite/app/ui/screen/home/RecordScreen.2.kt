package emmo.golite.app.ui.screen.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import emmo.golite.app.F
import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.Screen
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.HomeViewModel
import kotlinx.coroutines.delay

// Draws the limited-offer chip and the capture and record buttons at the bottom of the screen.
@Composable
private fun BoxScope.BottomFloatingButtons(
    controller: NavHostController,
    homeViewModel: HomeViewModel,
    date: Long
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomEnd)
            .navigationBarsPadding()
            .padding(bottom = 98.dp),
    ) {
        var showLimitedOffer by rememberSaveable { mutableStateOf(false) }
        var hasAnimatedIn by rememberSaveable { mutableStateOf(false) }

        // Runs once each time this composable enters composition. Both flags are saved with
        // rememberSaveable, so after a configuration change the effect runs again with the earlier
        // values.
        LaunchedEffect(Unit) {
            val shouldShow = !F.isLimitedOfferDismissed() && !F.isVip()
            // If the offer is hidden, or has already slid in, the state is synced right away with
            // no delay. This also hides a chip that was shown before but has since been dismissed
            // or made redundant by VIP.
            if (!shouldShow || hasAnimatedIn) {
                showLimitedOffer = shouldShow
            } else {
                // Slide the offer in only once, after a short delay
                delay(1000)
                // Both flags change before the next recomposition. So the frame that makes the
                // offer visible already picks the slide-in transition below.
                hasAnimatedIn = true
                showLimitedOffer = true
            }
        }

        // The slide-in is used only once hasAnimatedIn is true. Until then any appearance is
        // instant.
        val enterTransition = if (hasAnimatedIn) {
            slideInHorizontally(
                animationSpec = tween(400),
                initialOffsetX = { fullWidth -> -fullWidth }
            )
        } else {
            EnterTransition.None
        }

        AnimatedVisibility(
            visible = showLimitedOffer,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = enterTransition,
            exit = slideOutHorizontally(
                animationSpec = tween(300),
                targetOffsetX = { fullWidth -> -fullWidth }
            ),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 20.dp)
                    .glScaleClick {
                        navigateToVip(controller)
                    }
                    .background(Color(0xFFFBD674), RoundedCornerShape(30.dp))
                    .padding(start = 10.dp, top = 5.dp, bottom = 5.dp),
            ) {
                Icon(
                    Icons.Default.Close,
                    tint = colorGLOrange,
                    modifier = Modifier
                        .size(20.dp).glScaleClick {
                            showLimitedOffer = false
                            // The dismissal is stored, so the check in the effect keeps the chip
                            // hidden on later visits, not just in this session.
                            F.setLimitedOfferDismissed(true)
                        },
                    contentDescription = null
                )

                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = stringResource(R.string.limited_time_offer),
                    color = colorGLBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W700,
                )
                // Scale and offset change only how the image is drawn, not its 25 dp layout size.
                // The enlarged icon can therefore overflow the chip's right edge without widening
                // the row.
                GLResImage(
                    rid = R.mipmap.ic_record_vip,
                    modifier = Modifier
                        .size(25.dp)
                        .scale(1.4f)
                        .offset(x = 8.dp)
                )
            }
        }

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .padding(end = 20.dp)
                .align(Alignment.CenterEnd)
                .background(colorGLBlack, RoundedCornerShape(100))
                .padding(horizontal = 12.dp, vertical = 6.dp)
        ) {
            GLResImage(
                rid = R.mipmap.ic_home_capture,
                modifier = Modifier
                    .size(38.dp)
                    .glScaleClick {
                        controller.navigate(Screen.FoodCamera.createRoute(

                        ))
                    }
            )
            Spacer(modifier = Modifier.width(10.dp))
            GLResImage(
                rid = R.mipmap.ic_home_record,
                modifier = Modifier
                    .size(38.dp)
                    .glScaleClick {
                        // The default date is set before the dialog opens, so the dialog starts on
                        // this screen's date rather than on an earlier value.
                        homeViewModel.setWeightDialogDefaultDate(date)
                        homeViewModel.showWeightDialog()
                    }
            )
        }
    }
}
