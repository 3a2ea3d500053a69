/*
 * Draws a screen's top bar in Compose. It has a leading back or close control, a centered title
 * block and a trailing slot, and ConstraintLayout places the three parts. GLTitleBar builds the
 * layout and chooses the icon. GLDarkTitleBar wraps GLTitleBar with a fixed light title color and
 * its own dark-icon left slot. GLTitleBarPreview shows the default bar on a colored background.
 * Callers supply onBack and the slot lambdas, and no state is kept between compositions.
 */
package emmo.golite.app.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import emmo.golite.app.R
import emmo.golite.app.constant.GLColor
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.ui.theme.colorGLBlack
import emmo.golite.app.ui.theme.colorGLBlack50

@Composable
fun GLTitleBar(
    modifier: Modifier = Modifier,
    style: BackIconStyle = BackIconStyle.Back,
    isDarkMode: Boolean = false,
    title: String = "",
    subtitle: String = "",
    titleColor: Color = if (isDarkMode) Color(0xFFDDDDDD) else colorGLBlack,
    onBack: () -> Unit = {},
    customLeft: (@Composable () -> Unit)? = null,
    customCenter: @Composable () -> Unit = {},
    customRight: @Composable () -> Unit = {},
) {
    // The bar grows from 50dp to 66dp only when there is a subtitle, to make room for the second
    // line of text.
    val height = if (subtitle.isNotEmpty()) 66.dp else 50.dp
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
    ) {
        val (backRef, titleRef, nextRef) = createRefs()
        // The icon is chosen from style and isDarkMode. Close gives the close icon, and Back or
        // any other style gives the back icon. Dark mode swaps in the _dark variant. For None a
        // value is still picked but never drawn.
        val backRes = if (style == BackIconStyle.Close) if (isDarkMode) R.mipmap.ic_bar_close_dark else R.mipmap.ic_bar_close
        else if (isDarkMode) R.mipmap.ic_bar_back_dark else R.mipmap.ic_bar_back

        Box(
            modifier = Modifier
                .padding(start = GLDimens.titleTopMargin)
                .constrainAs(backRef) { start.linkTo(parent.start); centerVerticallyTo(parent) }) {
            // A non-null customLeft replaces the built-in button entirely, so style and onBack
            // have no effect on the left side.
            if (customLeft == null) {
                if (style != BackIconStyle.None) {
                    GLScaleImageButton(iconRes = backRes, modifier = Modifier.size(GLDimens.circleIconSize), onClick = onBack)
                }
            } else customLeft()
        }
        Box(
            modifier = Modifier.constrainAs(titleRef) { centerTo(parent) }) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // An empty title or subtitle skips its Text, so customCenter alone can fill the
                // center.
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        color = titleColor,
                        style = MaterialTheme.typography.titleLarge
                    )
                }
                if (subtitle.isNotEmpty()) {
                    Text(
                        text = subtitle,
                        color = if (isDarkMode) Color(0xFF999999) else colorGLBlack50,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W500
                    )
                }
                // customCenter is drawn in the same column, below any title and subtitle.
                customCenter()
            }
        }
        Box(
            modifier = Modifier
                .padding(end = GLDimens.titleTopMargin)
                .constrainAs(nextRef) { end.linkTo(parent.end); centerVerticallyTo(parent) }
        ) { customRight() }
    }
}

@Composable
fun GLDarkTitleBar(
    modifier: Modifier = Modifier,
    style: BackIconStyle = BackIconStyle.Back,
    title: String = "",
    onBack: () -> Unit,
    customCenter: @Composable () -> Unit = {},
    customRight: @Composable () -> Unit = {},
) {
    // isDarkMode is left false, so GLTitleBar's own icon choice would be the light one. Instead
    // this wrapper supplies customLeft with the dark icons and sets the title color directly. For
    // None it passes null, and GLTitleBar's None check then shows no button. No subtitle is
    // passed, so the height stays 50dp.
    GLTitleBar(
        modifier = modifier,
        style = style, title = title, titleColor = Color(0xFFDDDDDD),
        onBack = onBack, customCenter = customCenter, customRight = customRight,
        customLeft = if (style == BackIconStyle.None) null else {
            {
                val resId =
                    if (style == BackIconStyle.Close) R.mipmap.ic_bar_close_dark else R.mipmap.ic_bar_back_dark
                GLScaleImageButton(iconRes = resId, modifier = Modifier.size(GLDimens.circleIconSize), onClick = { onBack() })
            }
        }
    )
}

@Composable
fun GLTitleBarPreview() {
    Box(
        modifier = Modifier
            .background(GLColor.bg_0d7)
    ) {
        // With the default Back style and an empty title, only the back icon appears.
        GLTitleBar(customCenter = {}, onBack = {})
    }
}
