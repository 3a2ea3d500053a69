/*
 * Two composable icon buttons draw a drawable resource and pass taps to glScaleClick.
 * GLCircleButton clips a Box to a circle filled with a background color and puts a full-size,
 * optionally tinted image inside. GLScaleImageButton draws the image alone and gives glScaleClick
 * its own scale and alpha. Both default their size to GLDimens.circleIconSize.
 */
package emmo.golite.app.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import emmo.golite.app.constant.GLDimens
import emmo.golite.app.expand.PressedColorType
import emmo.golite.app.expand.glScaleClick

/**
 * A caller's modifier replaces the default size rather than adding to it. padding is read as dp,
 * and a null tint keeps the image's own colors.
 */
@Composable
fun GLCircleButton(
    iconRes: Int,
    modifier: Modifier = Modifier.size(GLDimens.circleIconSize),
    backgroundColor: Color = Color.White,
    tint: Color? = null,
    padding: Int = 6,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // glScaleClick comes before padding, so the whole circle responds to taps, while the
        // padding only insets the drawn icon.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
                .glScaleClick(pressedColorType = PressedColorType.FOREGROUND, onClick = { onClick() })
                .padding(padding.dp),
            colorFilter = tint?.let { ColorFilter.tint(it) }
        )
    }
}

@Composable
fun GLScaleImageButton(
    iconRes: Int,
    modifier: Modifier = Modifier.size(GLDimens.circleIconSize),
    onClick: () -> Unit,
) {
    Image(
        painter = painterResource(iconRes),
        contentDescription = null,
        modifier = modifier
            .fillMaxSize()
            .glScaleClick(scale = 0.85f, alpha = 0.9f, onClick = { onClick() }),
    )
}
