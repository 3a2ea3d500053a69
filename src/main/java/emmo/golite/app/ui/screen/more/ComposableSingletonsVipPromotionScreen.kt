/*
 * Keeps three ready-made composable lambdas for the VIP promotion screen: an underlined button
 * label placed inside a row, a title block composed inside an animated visibility scope, and a
 * preview that renders VipPromotionScreen. Each one is stored once as a val of this object, so
 * callers pass the same instance on every composition instead of building a new lambda each time.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import emmo.golite.app.R
import emmo.golite.app.ui.theme.colorGLOrange
import emmo.golite.app.ui.theme.fontRoundedHeavy
import emmo.golite.app.view.VipBadge

object ComposableSingletonsVipPromotionScreenKt {
    /**
     * 查看套餐按钮的文字（带下划线）。
     */
    internal val `lambda$-882197399`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.vip_view_plans),
            color = Color(0xFF393A3C),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            fontFamily = null,
            textDecoration = TextDecoration.Underline,
        )
    }

    /**
     * 标题区：应用名 + VIP 徽章，下方为副标题。
     */
    internal val `lambda$-1579853746`: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column {
            // The centered row puts the fixed app name beside VipBadge, with 4dp between them.
            // Only the name sets a custom font family; the other texts pass null, so they use the
            // default.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Text(
                        text = "GoLite",
                        color = Color(0xFF393A3C),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = fontRoundedHeavy,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    VipBadge()
                },
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The subtitle sits 4dp below the row. Its lineHeight equals its fontSize (14sp),
            // which keeps the orange line tight with no extra leading.
            Text(
                text = stringResource(R.string.vip_promotion_subtitle),
                color = colorGLOrange,
                fontSize = 14.sp,
                lineHeight = 14.sp,
                fontWeight = FontWeight.W600,
                fontFamily = null,
            )
        }
    }

    /**
     * 预览用。
     */
    internal val `lambda$1751627591`: @Composable () -> Unit = {
        VipPromotionScreen()
    }
}
