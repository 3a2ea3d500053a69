/*
 * Builds the app's rounded action buttons for Compose screens. BottomActionButton lays out an
 * optional icon and a bold label centered in a row with minimum width and height. The scaling
 * click handler is attached only while enabled, and the background and text drop to 0.8 alpha
 * otherwise. The confirm buttons are fixed-size wrappers that pick a light or dark add icon and
 * pass it, with the click callback, to GLScaleImageButton.
 */
package emmo.golite.app.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import emmo.golite.app.R
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.ui.theme.colorGLBlack

@Composable
fun BottomActionButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    text: String,
    enabled: Boolean = true,
    minWidth: Dp = 145.dp,
    minHeight: Dp = 50.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 15.dp, vertical = 5.dp),
    onClick: () -> Unit = {},
) {
    Row(
        modifier = modifier
            .heightIn(min = minHeight)
            .widthIn(min = minWidth)
            .then(
                if (enabled) {
                    // A disabled button gets no click modifier at all, so taps do nothing and only
                    // the dimmed colors show its state.
                    Modifier.glScaleClick(onClick = { onClick() })
                } else {
                    Modifier
                },
            )
            .clip(shape = RoundedCornerShape(32.dp))
            .background(color = if (enabled) colorGLBlack else colorGLBlack.copy(alpha = 0.8f))
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The icon stays 26 dp whatever minHeight is, and sits directly before the text with
            // no spacing between them.
            GLResImage(icon, Modifier.size(26.dp))
        }

        // The label fades by the same 0.8 alpha as the background when disabled, so both dim
        // together.
        Text(
            text = text,
            color = if (enabled) Color(0xFFFCA943) else Color(0xFFFCA943).copy(alpha = 0.8f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun GLDialogBottomConfirmButton(dark: Boolean = false, onClick: () -> Unit) {
    // Fixed 65 by 57.5 dp size for dialog footers, larger than the 44.4 by 40 dp bar variant
    // below.
    GLConfirmButton(Modifier.width(65.dp).height(57.5.dp), dark, onClick)
}

@Composable
fun GLBarConfirmButton(dark: Boolean = false, onClick: () -> Unit) {
    GLConfirmButton(Modifier.width(44.4.dp).height(40.dp), dark, onClick)
}

@Composable
fun GLConfirmButton(modifier: Modifier = Modifier, dark: Boolean = false, onClick: () -> Unit) {
    // No size is set here, so callers must give one through the modifier, as both wrappers above
    // do.
    GLScaleImageButton(
        if (dark) R.mipmap.ic_add_dark else R.mipmap.ic_add,
        modifier,
        onClick
    )
}
