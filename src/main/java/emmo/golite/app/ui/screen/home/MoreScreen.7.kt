package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import emmo.golite.app.R
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.expand.navigateToVip
import emmo.golite.app.ui.LocalNavController
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLOrange2
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.ui.theme.fontRoundedMedium
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.VipBadge

// VIP promotion card: title row, subtitle, redeem badge and page image; tapping it opens the VIP page.
@Composable
fun VipPromotionCard() {
    // In previews a locally remembered controller stands in for LocalNavController, so the card
    // can render with no navigation setup around it.
    val nav = if (LocalInspectionMode.current) rememberNavController() else LocalNavController.current
    // Modifier order matters here: the page margin comes before the click so it stays outside the
    // tap area, and clip precedes background so the fill and the corner image are both cut to the
    // 30.dp corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = GLDimens.pageMargin)
            .glScaleClick {
                nav.navigateToVip()
            }
            .clip(RoundedCornerShape(30.dp))
            .background(Color(0xFFFFEAC7))
    ) {
        // The subtitle size is converted from 15.dp, so it ignores system font scaling while its
        // 18.sp line height does not; at scale 1.3 it stays 15dp tall inside a 23.4dp line.
        Column(
            modifier = Modifier.padding(16.dp)
        ) {

            //golite vip
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "GoLite",
                    fontSize = 27.sp,
                    fontFamily = fontRoundedHeavy,
                    color = colorGLBlack
                )
                Spacer(modifier = Modifier.width(4.dp))
                //vip icon
                VipBadge()
            }
            Spacer(modifier = Modifier.height(4.dp))

            //subtitle
            Text(
                text = stringResource(R.string.vip_promotion_card_subtitle),
                fontSize = with(LocalDensity.current) { 15.dp.toSp() },
                color = colorGLOrange2,
                fontFamily = fontRoundedMedium,
                fontWeight = FontWeight.W500,
                lineHeight = 18.sp
            )
            Spacer(modifier = Modifier.height(16.dp))


            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(30.dp))
                    .background(colorGLOrange2)
                    .padding(horizontal = 28.dp, vertical = 6.dp)
            ) {
                // Reuses the card's background colour, so the label reads as cut out of the orange
                // pill.
                Text(
                    text = stringResource(R.string.vip_redeem_offer),
                    fontSize = 15.sp,
                    color = Color(0xFFFFEAC7),
                    fontFamily = fontRoundedHeavy
                )
            }
        }
        // Declared after the Column, so it draws on top of the text, pinned to the top-end corner.
        GLResImage(
            res = R.mipmap.ic_more_page_vip,
            modifier = Modifier.align(Alignment.TopEnd)
        )
    }
}
