package emmo.golite.app.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import emmo.golite.app.view.GLResImage
import emmo.golite.app.view.GLScaleClickable

/**
 * image and text are resource ids: image goes to GLResImage and text is resolved through
 * stringResource. Icon and label share the same 0xffdddddd tint.
 */
@Composable
private fun BottomEntrance(
    image: Int,
    text: Int,
    modifier: Modifier,
    onclick: () -> Unit,
) {
    GLScaleClickable(
        modifier = modifier,
        onClick = { onclick() }
    ) {
        // TopStart is the Box default, but the Row sets its own align(Center), so icon and label
        // sit centered in the 45dp white pill.
        Box(
            Modifier
                .fillMaxWidth()
                .height(45.dp)
                .background(Color.White, RoundedCornerShape(20.dp)),
            Alignment.TopStart,
        ) {
            Row(
                Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                GLResImage(image, Modifier.size(20.dp), color = Color(0xffdddddd))
                Spacer(Modifier.width(3.dp))
                Text(stringResource(text), color = Color(0xffdddddd), fontWeight = FontWeight.W600)
            }
        }
    }
}

// Reads and writes of the boolean state flags used by BottomFloatingButtons.
private fun readBottomFloatingFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value notifies Compose, so composables that read this state recompose.
 */
private fun writeBottomFloatingFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Same body as readBottomFloatingFlag; which flag is touched depends only on the state passed in.
 */
private fun readBottomFloatingFlagAlt(state: MutableState<Boolean>): Boolean = state.value

private fun writeBottomFloatingFlagAlt(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
